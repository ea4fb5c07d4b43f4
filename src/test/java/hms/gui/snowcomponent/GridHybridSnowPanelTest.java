package hms.gui.snowcomponent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.SnowMethod.GridHybridSnow;
import hms.model.basin.SubbasinElement;
import hms.model.data.ModelRegistry;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;

import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The snow tab's editor of a subbasin's gridded hybrid snow (SnowComponent.forSnow gives the
 * first commit's GridHybridSnowPanel): its rows show the hybrid model's parameters, a saved row
 * reaches the model, and a change made to the model shows in the rows.
 */
class GridHybridSnowPanelTest {

	@Test
	void rowsEditTheHybridParameters(@TempDir Path dir) throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		Path file = dir.resolve("m.basin");
		Files.writeString(file, String.join(System.lineSeparator(), "Basin: M", "     Unit System: 2", "End:", "",
				"Subbasin: S-1", "     Area: 1", "End:", ""));
		Project project = new Project("M", "", dir.toString());
		ModelRegistry.initializeProject(project, "M", new HashMap<>());
		try {
			SubbasinElement subbasin = (SubbasinElement) Basin.open(file.toString(), dir.toString(), null, false, false)
					.getElement("S-1");
			GridHybridSnow snow = subbasin.getGridHybridSnow();
			SnowComponent editor = SnowComponent.forSnow(snow);
			assertInstanceOf(GridHybridSnowPanel.class, editor);
			Component[] rows = editor.getComponents();
			// rows of label, field and filler: the melt factor is the fourth row, the rain threshold the first
			JTextComponent meltFactor = (JTextComponent) rows[10];
			JTextComponent rainThreshold = (JTextComponent) rows[1];
			assertEquals(0.33, Double.parseDouble(meltFactor.getText()), 1e-9);
			rainThreshold.setText("4");
			meltFactor.setText("0.5");
			editor.save();
			assertEquals(4.0, snow.getModel().getParameterF().doubleValue(), 1e-9);
			assertEquals(0.5, snow.getModel().getParameterB().doubleValue(), 1e-9);
			snow.setRainThresh("2.5");
			assertEquals(2.5, Double.parseDouble(rainThreshold.getText()), 1e-9);
			editor.dispose();
		} finally {
			ModelRegistry.clearProject(project);
		}
	}
}
