/*
 * Checks that a map frame opened through ViewMapAction is gone once the engine's project is set to
 * null. The test starts the whole application with Hms.main and builds a project whose basin holds
 * one junction. It registers that basin with ModelRegistry and opens the map on the event thread,
 * then clears the project and lets the event queue drain before checking.
 */
package hms.gui.actions2;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.Hms;
import hms.gui.actions.ViewMapAction;
import hms.model.Project;
import hms.model.data.ModelRegistry;
import hms.model.element.ElementType;

import java.awt.GraphicsEnvironment;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The map of a basin opened with View > Map closes when its project closes, so the GIS items that
 * work on the map's basin go off with it.
 */
class MapClosesWithProjectTest {

    @Test
    void mapClosesWithItsProject(@TempDir Path dir) throws Exception {
        // Hms.main builds the main window, so the test is skipped without a display.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Hms.main(new String[0]);
        try {
            Project project = Hms.hmsEngine().createProject("Mapped", dir.toString(), "");
            project.createNewBasin("Upper", "", false).acquire().createElement("Outlet", ElementType.JUNCTION);
            ModelRegistry.setBasin(project.getBasinProxy("Upper"), MapClosesWithProjectTest.class);
            SwingUtilities.invokeAndWait(() -> new ViewMapAction().actionPerformed(null));
            assertNotNull(Hms.hmsFrame().getActiveMapFrame());

            Hms.hmsEngine().setProject(null);
            // Two empty tasks let work queued by the project change run before the check, along
            // with work that this work queues in turn.
            SwingUtilities.invokeAndWait(() -> { });
            SwingUtilities.invokeAndWait(() -> { });
            assertNull(Hms.hmsFrame().getActiveMapFrame());
        } finally {
            // Disposing the main frame in finally stops the window from outliving the test when an
            // assertion fails.
            SwingUtilities.invokeAndWait(() -> Hms.hmsFrame().dispose());
        }
    }
}
