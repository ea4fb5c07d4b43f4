/*
 * Each of the two tests builds a throwaway preferences node, a project manager, a registry model
 * and a project holding a basin named Upper, acquires that basin, and checks the integer a task's
 * call returns: 0 when it applied the change and -1 when it refused. The teardown goes from the
 * inside out: release the basin, clear the open project, unset the model, then delete the
 * preferences node.
 */
package hms.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import hms.model.GridListener;
import hms.model.ProgramSettings;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement4;
import hms.model.basin.BasinModel;
import hms.model.basin.SnowMethod;
import hms.model.basin.SubbasinElement;
import hms.model.data.ModelRegistry;
import hms.model.element.ElementType;

import java.nio.file.Path;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The 003 basin element tasks on a project's basin: a reach's action puts its ends back on the
 * elements its links join; the snow task sets a subbasin's banded snow from its text.
 */
class BasinElementTasksTest {

    @Test
    void reachActionPutsEndsOnLinkedElements(@TempDir Path dir) throws Exception {
        // The nanoTime suffix gives each run its own preferences node, so stored settings never
        // carry over between runs; the node is removed in the outer finally.
        Preferences prefs = Preferences.userRoot().node("hms-test-" + System.nanoTime());
        ProjectManager manager = new ProjectManager(prefs);
        ModelRegistry.setModel(new GridListener(new ProgramSettings(prefs)));
        try {
            Project project = manager.createProject("Act", dir.toString(), "");
            BasinModel model = project.createNewBasin("Upper", "", false);
            // Acquire is paired with the release in the inner finally, which runs even when an
            // assertion fails.
            Basin basin = model.acquire();
            try {
                // The junctions sit at (0, 0) and (10, 0), which are the end positions the reach's
                // action is expected to take.
                basin.createElement("J-1", ElementType.JUNCTION).getModel().setPosition(0, 0);
                basin.createElement("J-2", ElementType.JUNCTION).getModel().setPosition(10, 0);
                BasinElement4 reach = basin.createElement("R-1", ElementType.REACH);
                basin.connect("J-1", "R-1", true);
                basin.connect("R-1", "J-2", true);
                // Both reach ends start away from the junctions, at (3, 3) and (7, 7), so a
                // passing check shows the task actually moved them.
                reach.getModel().setUpstreamPoint(3, 3);
                reach.getModel().setPosition(7, 7);
                // The action task is given only an element name, so this basin is registered as
                // the current one before the task runs.
                ModelRegistry.setBasin(model, BasinElementTasksTest.class);

                // Worked case: R-1 runs from J-1 to J-2, so its upstream point becomes J-1's (0,
                // 0) and its position becomes J-2's (10, 0).
                assertEquals(0, new BasinActionTask("R-1").call());
                assertEquals(0.0, reach.getModel().getUpstreamX());
                assertEquals(0.0, reach.getModel().getUpstreamY());
                assertEquals(10.0, reach.getModel().getX());
                assertEquals(0.0, reach.getModel().getY());
                // an element that is no reach is reported and gives -1
                assertEquals(-1, new BasinActionTask("J-1").call());
            } finally {
                model.release();
            }
        } finally {
            // Clearing the project before unsetting the model keeps the manager's close working
            // against a live model.
            manager.setProject(null);
            ModelRegistry.setModel(null);
            prefs.removeNode();
            // a window left by another test answers the basin choice on the event thread
            SwingUtilities.invokeAndWait(() -> { });
        }
    }

    @Test
    void snowTaskSetsBandsOfBandedSnowOnly(@TempDir Path dir) throws Exception {
        Preferences prefs = Preferences.userRoot().node("hms-test-" + System.nanoTime());
        ProjectManager manager = new ProjectManager(prefs);
        ModelRegistry.setModel(new GridListener(new ProgramSettings(prefs)));
        try {
            Project project = manager.createProject("Snow", dir.toString(), "");
            BasinModel model = project.createNewBasin("Upper", "", false);
            Basin basin = model.acquire();
            try {
                SubbasinElement sub = (SubbasinElement) basin.createElement("Sub-1", ElementType.SUBBASIN);
                // The temperature index method gives the subbasin banded snow for the task's text
                // to fill.
                sub.setSnowMethod(SnowMethod.TEMPERATURE_INDEX);

                // Worked case: the text defines two bands, Low at 60 percent with elevation 500
                // and High at 40 percent with no elevation line, so two elements result, in text
                // order.
                assertEquals(0, new BasinElementTask("Upper", "Sub-1",
                        "Snow Band: Low\nPercent: 60\nElevation: 500\nSnow Band: High\nPercent: 40\n").call());
                // The bands land in the subbasin's routing component, which has to be the lumped
                // snow type.
                SnowMethod.LumpedSnow snow = assertInstanceOf(SnowMethod.LumpedSnow.class, sub.getRoutingComponent());
                assertEquals(2, snow.getElements().size());
                assertEquals("High", snow.getElements().get(1).getName());
                assertEquals(500.0, snow.getElements().get(0).getElev().doubleValue());

                // a gridded hybrid snow is not kept by band: -1 and the bands stay
                sub.getGriddedSnow(hms.model.met.snow.SnowMethod.GRIDDED_HYBRID);
                // With gridded hybrid snow requested, the task returns -1 and the two bands set
                // earlier stay unchanged.
                assertEquals(-1, new BasinElementTask("Upper", "Sub-1", "Snow Band: Only\n").call());
                assertEquals(2, snow.getElements().size());
            } finally {
                model.release();
            }
        } finally {
            manager.setProject(null);
            ModelRegistry.setModel(null);
            prefs.removeNode();
        }
    }
}
