package hms.gui.explorer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.Hms;
import hms.model.Project;
import hms.model.forecast.Forecast;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A met model's Delete entry in the explorer popup, once confirmed, goes through MetDeleteTask:
 * the met model leaves the project, the forecast that used it no longer names it, and the files
 * and the data folder named after it are deleted.
 */
class ExplorerMetDeleteTest {

    @Test
    void popupDeletesMetModelThroughMetDeleteTask(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Hms.main(new String[0]);
        for (int i = 0; i < 100 && !Hms.hmsFrame().isShowing(); i++) {
            Thread.sleep(100);
        }
        try {
            Project project = Hms.hmsEngine().createProject("Mets", dir.toString(), "");
            project.createNewMet("Storm", "", false);
            Forecast forecast = project.getForecastManager().createForecast("Tomorrow");
            forecast.setMetName("Storm");
            Path home = Path.of(project.projectDirectory());
            Path data = Files.createDirectories(home.resolve("data").resolve("Storm"));
            Files.writeString(data.resolve("grids.txt"), "x");
            Files.writeString(home.resolve("Storm.dss"), "x");
            ExplorerController controller = Hms.hmsFrame().getExplorer().getController();

            ExplorerRenameTest.click(ExplorerRenameTest.popupEntry(controller, "Storm", "met_delete", null));
            assertFalse(project.getMetNameList().contains("Storm"));
            assertEquals("", forecast.getMetName());
            assertFalse(Files.exists(home.resolve("Storm.dss")));
            assertFalse(Files.exists(data));
            assertTrue(Files.exists(home));
        } finally {
            SwingUtilities.invokeAndWait(() -> Hms.hmsFrame().dispose());
        }
    }
}
