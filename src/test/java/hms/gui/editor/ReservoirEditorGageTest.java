/*
 * Sets up a project with data stores and a reservoir whose outflow is controlled and whose main
 * tailwater uses a specified stage, so that the reservoir tab shows a stage gage row. It then adds
 * a stage gage through the gage manager while the editor is open. The combo must list the gage at
 * once, without waiting on the event thread, and must not become modified. The project is cleared
 * from the registry in finally, so the registry state does not reach other tests.
 */
package hms.gui.editor;

import hms.GisMenuFlowTest;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.gui.combo.GageListCombo;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.BasinModel;
import hms.model.basin.Reservoir;
import hms.model.basin.reservoir.BasinOutflowType;
import hms.model.basin.reservoir.ReservoirBasin;
import hms.model.basin.sediment.TailwaterMethod;
import hms.model.data.GageType;
import hms.model.data.ModelRegistry;
import hms.model.element.ElementType;

import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A stage gage added to the project while the reservoir tab is open is listed at once in the
 * tailwater's stage gage row (the reservoir editor's gage listener), keeping the gage loaded there.
 */
class ReservoirEditorGageTest {

    @Test
    void stageGageAddedIsListed(@TempDir Path dir) {
        assumeFalse(GraphicsEnvironment.isHeadless());
        Project project = new Project("Ponds", "", dir.toString());
        ModelRegistry.initializeProject(project, "Ponds", new HashMap<>());
        try {
            ModelRegistry.initializeStores("Ponds", new HashMap<>());
            Basin basin = new Basin("b", "", dir.resolve("b.basin").toString());
            Reservoir reservoir = (Reservoir) basin.createElement("R", ElementType.RESERVOIR);
            reservoir.setRouteMethod(BasinOutflowType.CONTROLLED_OUTFLOW);
            // Specified stage is the tailwater method that makes the tab show the stage gage row
            // searched for below.
            ReservoirBasin.of(reservoir).getMainTailwater().setMethod(TailwaterMethod.SPECIFIED_STAGE);

            BasinElementEditor editor = new BasinElementEditor(null, new BasinModel(basin), List.of("R"), false);
            GageListCombo gages = GisMenuFlowTest.find((Container) editor.getTabs().getComponentAt(0),
                    GageListCombo.class);
            // Before any stage gage exists the combo has a single entry.
            assertEquals(1, gages.getItemCount());
            ModelRegistry.getGageManager().addGage("Pool", "", GageType.STAGE_GAGE);
            // The new gage appears at index 1 right after addGage returns, so the listener updates
            // the combo on the calling thread.
            assertEquals("Pool", gages.getItemAt(1));
            // Listing a new gage must not mark the row as changed by the user.
            assertFalse(gages.isModified());
            editor.dispose();
        } finally {
            ModelRegistry.clearProject(project);
        }
    }
}
