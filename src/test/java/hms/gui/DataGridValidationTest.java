/*
 * Checks a stored grid through GridValidationDialog in two cases: a file that is absent and then
 * written, and a file whose content is not a grid. Each test builds its own ProjectManager on a
 * fresh preferences node and creates a project in the temporary folder. It then stores an
 * elevation grid named Dem pointing at elevation.asc and reads the dialog's messages once the
 * check ends. The finally blocks clear the project and remove the node, so no settings or project
 * carry over.
 */
package hms.gui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.ProjectManager;
import hms.model.data.GridType;
import hms.model.data.ModelRegistry;
import hms.model.data.event.ChangeNotifier;
import hms.model.data.grid.GridData2;
import hms.model.data.gridcheck.GridChecker;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Validate grid: the check of a project grid whose file is missing lists the checker's
 * error and ends with the grid reported not valid; once the file is there the grid is valid. A
 * file that is there but holds no grid is reported as not read, and the grid as not valid.
 */
class DataGridValidationTest {

    @Test
    void missingFileIsReportedAndPresentFileIsValid(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        // nanoTime in the node name gives each run its own node, so runs do not share stored
        // settings.
        Preferences node = Preferences.userRoot().node("hms-test-" + System.nanoTime());
        ProjectManager manager = new ProjectManager(node);
        try {
            manager.createProject("Grids", dir.toString(), "");
            Path file = dir.resolve("elevation.asc");
            ModelRegistry.getRecordStore().putGrid(GridData2.builder().setName("Dem").setType(GridType.ELEVATION)
                    .setDataSource(new ChangeNotifier(file.toString())).build());

            // Formatted with the file path as its one argument, the text the missing file's error
            // must contain.
            String missing = ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 45652, new String[] {file.toString()});
            String first = validate();
            assertTrue(first.contains(missing), first);
            assertTrue(first.endsWith("Grid Dem is not valid."), first);

            // A 1 by 1 ASCII grid: the header keys, then its single cell value.
            Files.writeString(file, "ncols 1\nnrows 1\nxllcorner 0\nyllcorner 40\ncellsize 1\n1\n");
            // with its coordinate system, which a run needs too
            Files.writeString(dir.resolve("elevation.prj"), "GEOGCS[\"WGS 84\",DATUM[\"WGS_1984\",SPHEROID[\"WGS 84\","
                    + "6378137,298.257223563]],PRIMEM[\"Greenwich\",0],UNIT[\"degree\",0.0174532925199433]]");
            // The same stored record is checked again; only the files on disk have changed.
            String second = validate();
            assertFalse(second.contains(missing), second);
            assertTrue(second.endsWith("Grid Dem is valid."), second);
        } finally {
            manager.setProject(null);
            node.removeNode();
        }
    }

    @Test
    void unreadableFileIsReported(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        Preferences node = Preferences.userRoot().node("hms-test-" + System.nanoTime());
        ProjectManager manager = new ProjectManager(node);
        try {
            manager.createProject("Grids", dir.toString(), "");
            Path file = Files.writeString(dir.resolve("elevation.asc"), "no grid here\n");
            ModelRegistry.getRecordStore().putGrid(GridData2.builder().setName("Dem").setType(GridType.ELEVATION)
                    .setDataSource(new ChangeNotifier(file.toString())).build());
            String text = validate();
            // This message takes two arguments: the grid name and the file path.
            assertTrue(text.contains(ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 10648, new Object[] {"Dem", file})), text);
            assertTrue(text.endsWith("Grid Dem is not valid."), text);
        } finally {
            manager.setProject(null);
            node.removeNode();
        }
    }

    /**
     * Builds the dialog on the event thread for the stored Dem record, waits for its check, and
     * returns the dialog's full message text.
     */
    private static String validate() throws Exception {
        AtomicReference<GridValidationDialog> dialog = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> dialog.set(new GridValidationDialog(
                GridChecker.create(ModelRegistry.getRecordStore().findGrid("Dem", GridType.ELEVATION)))));
        // get blocks this test thread until the check has ended.
        dialog.get().worker.get();
        // The worker's done step reaches the event thread a little after the check itself ends.
        AtomicReference<String> text = new AtomicReference<>("");
        // Up to 250 reads 20 ms apart, about 5 seconds, until the text ends in "valid.", as both
        // the valid and the not valid endings do.
        for (int i = 0; i < 250 && !text.get().endsWith("valid."); i++) {
            Thread.sleep(20);
            SwingUtilities.invokeAndWait(() -> text.set(dialog.get().getMessages()));
        }
        // Disposed on the event thread so no dialog stays open for the next test.
        SwingUtilities.invokeAndWait(dialog.get()::dispose);
        return text.get();
    }
}
