/*
 * Creates a project with two percent tables, builds the progression curve chooser, and then
 * changes the data catalog to check that the list rebuilds only for percent-table changes. The
 * catalog sends its updates, and the chooser makes its name selections, through the event thread,
 * so each step calls flush before it asserts. After close the chooser must stop following the
 * catalog. The finally block clears the project and deletes a preferences node made just for this
 * run.
 */
package hms.gui.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import hms.Messages;
import hms.model.ProjectManager;
import hms.model.data.DataCatalog;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedDataType;

import java.nio.file.Path;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The progression curve chooser lists the project's percent tables after "none" and follows the
 * catalog: only percent-table changes rebuild it (PairedDataListener); a curve name is selected on
 * the event thread, and no name selects "none" (CurveSelectionTask).
 */
class ProgressionCurveTest {

    @Test
    void listFollowsPercentTablesAndSelectsByName(@TempDir Path dir) throws Exception {
        // A name based on nanoTime gives each run its own preferences node, so settings from one
        // run never reach another.
        Preferences node = Preferences.userRoot().node("hms-test-" + System.nanoTime());
        ProjectManager manager = new ProjectManager(node);
        try {
            assertNotNull(manager.createProject("Dam", dir.toString(), ""));
            DataCatalog catalog = ModelRegistry.getPointStore();
            catalog.addRecord("Breach B", "", PairedDataType.PERCENT_TABLE);
            catalog.addRecord("Breach A", "", PairedDataType.PERCENT_TABLE);

            ProgressionCurveEditor editor = new ProgressionCurveEditor();
            String none = Messages.getString("ROB_ProgressionCurve_None");
            assertEquals(3, editor.curveComboBox.getItemCount());
            assertEquals(none, editor.curveComboBox.getItemAt(0));
            // "Breach B" was added first, but "Breach A" is at index 1, so the tables are listed
            // in sorted order after "none".
            assertEquals("Breach A", editor.curveComboBox.getItemAt(1));

            // An elevation-area table is a different paired-data type, so the count stays at 3.
            catalog.addRecord("Pool", "", PairedDataType.ELEVATION_AREA_TABLE);
            flush();
            assertEquals(3, editor.curveComboBox.getItemCount());

            catalog.addRecord("Breach C", "", PairedDataType.PERCENT_TABLE);
            flush();
            assertEquals(4, editor.curveComboBox.getItemCount());

            editor.setCurveName("Breach C");
            flush();
            assertEquals("Breach C", editor.getCurveName());
            assertEquals("Breach C", editor.curveComboBox.getUntranslatedName());

            // An empty name selects "none", which getCurveName reports as null.
            editor.setCurveName("");
            flush();
            assertNull(editor.getCurveName());

            // Taking away one of the three percent tables leaves "none" and two tables, so the
            // count is 3.
            catalog.removeRecord("Breach A", PairedDataType.PERCENT_TABLE);
            flush();
            assertEquals(3, editor.curveComboBox.getItemCount());

            // A closed editor no longer follows the catalog.
            editor.close();
            catalog.addRecord("Breach E", "", PairedDataType.PERCENT_TABLE);
            flush();
            // The count stays at 3 even though a percent table was added, so close must have
            // detached the chooser from the catalog.
            assertEquals(3, editor.curveComboBox.getItemCount());
        } finally {
            manager.setProject(null);
            try {
                node.removeNode();
            } catch (Exception e) {
                // the preferences node of the test only
            }
        }
    }

    private static void flush() throws Exception {
        // The second round also runs any task that the first round's work posted to the event
        // queue.
        SwingUtilities.invokeAndWait(() -> { });
        SwingUtilities.invokeAndWait(() -> { });
    }
}
