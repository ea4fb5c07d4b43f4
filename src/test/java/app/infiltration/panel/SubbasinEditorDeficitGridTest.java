package app.infiltration.panel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.gui.widgets.TextField;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.SubbasinElement;
import hms.model.basin.greenampt.GriddedDeficitConstantInput;
import hms.model.data.ModelRegistry;
import hms.model.element.ElementType;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.nio.file.Path;
import java.util.HashMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The deficit grids tab of a subbasin's gridded deficit and constant loss: ratios typed into the
 * tab reach the loss when it applies and scale its grids; a change made in the model shows in the
 * tab, and a text that is no number leaves the ratio as it was.
 */
class SubbasinEditorDeficitGridTest {

    @Test
    void appliedRatiosScaleTheLossGrids(@TempDir Path dir) {
        assumeFalse(GraphicsEnvironment.isHeadless());
        // the grid combos list the project's grids
        Project project = new Project("P", "", dir.toString());
        ModelRegistry.initializeProject(project, "P", new HashMap<>());
        try {
            ModelRegistry.initializeStores("P", new HashMap<>());
            editRatios();
        } finally {
            ModelRegistry.disposeStores();
            ModelRegistry.clearProject(project);
        }
    }

    private void editRatios() {
        Basin basin = new Basin("b", "", "b.basin");
        SubbasinElement sub = (SubbasinElement) basin.createElement("S", ElementType.SUBBASIN);
        GriddedDeficitConstantInput loss = new GriddedDeficitConstantInput(sub);
        LossPanel panel = new LossPanel(loss);

        Component[] rows = panel.getEditorComponents();
        assertEquals(24, rows.length);
        assertEquals(1.0, loss.getInitialDeficitScale(), 0.0);
        assertInstanceOf(TextField.class, rows[13]).setText("0.5");
        assertInstanceOf(TextField.class, rows[19]).setText("2");
        panel.apply();
        assertEquals(0.5, loss.getInitialDeficitScale(), 1e-9);
        assertEquals(2.0, loss.getPercolationScale(), 1e-9);
        assertEquals(1.0, loss.getMaximumDeficitScale(), 0.0);

        // the model's change comes back to the tab; bad text keeps the ratio
        loss.setImperviousRatio("0.25");
        assertEquals("0.25", ((TextField) rows[22]).getText());
        assertEquals(-1, loss.setInitialLossRatio("x"));
        assertEquals(0.5, loss.getInitialDeficitScale(), 1e-9);
        panel.dispose();
    }
}
