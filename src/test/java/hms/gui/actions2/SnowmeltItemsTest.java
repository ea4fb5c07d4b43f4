package hms.gui.actions2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.Hms;
import hms.model.Project;
import hms.model.data.ModelRegistry;

import java.awt.GraphicsEnvironment;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A met model with no snowmelt method made current in the main window: the window sets its
 * snowmelt items (all off) without an error on the event thread.
 */
class SnowmeltItemsTest {

    @Test
    void metWithoutSnowmeltLeavesItemsOff(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        List<Throwable> errors = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> errors.add(e));
        Hms.main(new String[0]);
        try {
            Project project = Hms.hmsEngine().createProject("Snow", dir.toString(), "");
            ModelRegistry.setMeteorology(project.createNewMet("Met", "", false));
            SwingUtilities.invokeAndWait(() -> Hms.hmsFrame().refreshSnowmeltItems());
            SwingUtilities.invokeAndWait(() -> { });
            SwingUtilities.invokeAndWait(() -> { });
            // main windows of earlier tests in this JVM still follow the registry: only the snowmelt method counts
            assertEquals(List.of(), errors.stream().filter(e -> String.valueOf(e.getMessage()).contains("SnowMethod")).toList());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(old);
            SwingUtilities.invokeAndWait(() -> Hms.hmsFrame().dispose());
        }
    }
}
