/*
 * Opens the element editor on a reservoir inside a registered project and finds the reservoir tab
 * by its localized title. It picks the outflow tailwater method in the first tailwater combo of
 * that tab, saves, and checks the method on the reservoir's main tailwater. The project is cleared
 * from the registry in finally.
 */
package hms.gui.editor;

import static hms.GisMenuFlowTest.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.Messages;
import hms.gui.combo.TailwaterMethodCombo;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.BasinModel;
import hms.model.basin.Reservoir;
import hms.model.basin.reservoir.ReservoirBasin;
import hms.model.basin.sediment.TailwaterLocation;
import hms.model.basin.sediment.TailwaterMethod;
import hms.model.data.ModelRegistry;
import hms.model.element.ElementType;

import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;

import javax.swing.JTabbedPane;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The element editor opened on a reservoir shows its tailwater in the reservoir tab, and a
 * tailwater method chosen there reaches the reservoir's own tailwater when the editor saves.
 */
class ElementEditorReservoirTest {

    @Test
    void tailwaterMethodReachesTheReservoir(@TempDir Path dir) {
        assumeFalse(GraphicsEnvironment.isHeadless());
        Project project = new Project("Ponds", "", dir.toString());
        ModelRegistry.initializeProject(project, "Ponds", new HashMap<>());
        try {
            ModelRegistry.initializeStores("Ponds", new HashMap<>());
            Basin basin = new Basin("b", "", dir.resolve("b.basin").toString());
            Reservoir reservoir = (Reservoir) basin.createElement("R", ElementType.RESERVOIR);

            BasinElementEditor editor = new BasinElementEditor(null, new BasinModel(basin), List.of("R"), false);
            JTabbedPane tabs = editor.getTabs();
            // The reservoir tab is expected to be the editor's first tab.
            int main = tabs.indexOfTab(Messages.getString("ElementReservoir_Tab"));
            assertEquals(0, main);
            // the main tailwater's method is the reservoir tab's first tailwater choice
            TailwaterMethodCombo combo = find((Container) tabs.getComponentAt(main), TailwaterMethodCombo.class);
            // Items are display keys that depend on the tailwater location, so the key for the
            // main location is used.
            combo.setSelectedItem(TailwaterMethod.OUTFLOW.getDisplayKey(TailwaterLocation.MAIN));
            editor.save();
            // ReservoirBasin.of gives the reservoir's own tailwater data, where the saved method
            // is expected.
            assertEquals(TailwaterMethod.OUTFLOW, ReservoirBasin.of(reservoir).getMainTailwater().getMethod());
            editor.dispose();
        } finally {
            ModelRegistry.clearProject(project);
        }
    }
}
