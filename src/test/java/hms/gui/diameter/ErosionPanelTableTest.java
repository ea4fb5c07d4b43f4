/*
 * Builds a basin with one MUSLE subbasin and one subbasin without an erosion method, then opens
 * the MUSLE table panel on the event dispatch thread. It checks that only the MUSLE subbasin gets
 * a row, writes a cell and applies it, then changes a parameter directly on the model and checks
 * that the row reloads.
 */
package hms.gui.diameter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.BasinModel;
import hms.model.basin.SubbasinElement;
import hms.model.basin.erosion.ErosionMethod;
import hms.model.basin.sediment.MusleModel;
import hms.model.data.ModelRegistry;
import hms.model.element.ElementType;

import java.awt.GraphicsEnvironment;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The basin-wide MUSLE table (Parameters > Erosion > MUSLE): a row per MUSLE subbasin; an edited
 * cell reaches the subbasin on Apply, and a parameter changed elsewhere reloads its row.
 */
class ErosionPanelTableTest {

	@Test
	void musleRowsEditAndFollowTheSubbasins(@TempDir Path dir) throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		Project project = new Project("P", "", dir.toString());
		ModelRegistry.initializeProject(project, "P", new HashMap<>());
		ModelRegistry.initializeStores("P", new HashMap<>());
		Basin basin = new Basin("Basin 1", "", "");
		SubbasinElement sub = (SubbasinElement) basin.createElement("Sub-1", ElementType.SUBBASIN);
		// setErosionMethod returns the new method's model, so its erodibility can be set and later
		// read back.
		MusleModel musle = (MusleModel) sub.setErosionMethod(ErosionMethod.MUSLE);
		musle.setErodibility("0.03");
		// This subbasin has no MUSLE method and must not get a row.
		basin.createElement("Sub-2", ElementType.SUBBASIN);

		ErosionPanel[] panel = new ErosionPanel[1];
		// A one-element array holds the panel because the lambda can only capture an effectively
		// final variable.
		SwingUtilities.invokeAndWait(() -> panel[0] = new ErosionPanel(project, new BasinModel(basin), List.of(), false));
		try {
			assertEquals(1, panel[0].table.getRowCount(), "only the MUSLE subbasin");
			// Column 1 holds the erodibility, 0.03 here.
			assertEquals(0.03, Double.parseDouble(panel[0].table.getValueAt(0, 1).toString()), 1e-12);
			SwingUtilities.invokeAndWait(() -> {
				// The cell write and applyRows run in one event-dispatch task, so Apply sees the
				// edited cell.
				panel[0].table.setValueAt("0.05", 0, 1);
				panel[0].applyRows();
			});
			assertEquals(0.05, musle.getErodibility().getValue().value(), 1e-12);

			// Changed on the model, not through the panel.
			musle.setCover("0.3");
			// An empty task flushes the event queue, so a reload queued by the change runs before
			// the assertion.
			SwingUtilities.invokeAndWait(() -> { });
			// Column 3 holds the cover factor, expected back as 0.3.
			assertEquals(0.3, Double.parseDouble(panel[0].table.getValueAt(0, 3).toString()), 1e-12);
		} finally {
			// Disposed on the event dispatch thread, where the panel was built.
			SwingUtilities.invokeAndWait(() -> panel[0].dispose());
		}
	}
}
