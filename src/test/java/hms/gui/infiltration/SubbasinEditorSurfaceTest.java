package hms.gui.infiltration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.gui.widgets.TextField;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.SubbasinElement;
import hms.model.basin.surface.UniformModel;
import hms.model.data.ModelRegistry;
import hms.model.element.ElementType;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.nio.file.Path;
import java.util.HashMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The uniform surface tab of a subbasin: the initial storage typed into the tab reaches the
 * subbasin's surface when the tab applies and marks its basin modified; a change made in the
 * model shows in the tab until the tab is disposed.
 */
class SubbasinEditorSurfaceTest {

    @Test
    void appliedStorageReachesTheSurface(@TempDir Path dir) {
        assumeFalse(GraphicsEnvironment.isHeadless());
        Project project = new Project("P", "", dir.toString());
        ModelRegistry.initializeProject(project, "P", new HashMap<>());
        try {
            ModelRegistry.initializeStores("P", new HashMap<>());
            Basin basin = new Basin("b", "", "b.basin");
            SubbasinElement sub = (SubbasinElement) basin.createElement("S", ElementType.SUBBASIN);
            basin.setModified(false);
            UniformModel surface = new UniformModel(sub);
            UniformSurfacePanel panel = new UniformSurfacePanel(surface);

            // rows of three: initial storage, maximum storage grid
            Component[] rows = panel.getComponents();
            assertEquals(6, rows.length);
            TextField storage = assertInstanceOf(TextField.class, rows[1]);
            storage.setText("25");
            panel.apply();
            assertEquals(25.0, surface.getSurface().doubleValue(), 1e-9);
            assertTrue(basin.isModified());

            surface.setSurface("40");
            assertEquals("40", storage.getText());
            panel.dispose();
            surface.setSurface("10");
            assertEquals("40", storage.getText());
        } finally {
            ModelRegistry.disposeStores();
            ModelRegistry.clearProject(project);
        }
    }
}
