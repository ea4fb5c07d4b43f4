/*
 * Exercises the popup menu of paired-data components in the explorer tree: copying through the
 * copy window, deleting with the confirmation answered OK, and renaming. The application is
 * launched once for the class, and each test makes its own project in a temporary folder. Each
 * creates tables or patterns in the model or through DataCreateTask and waits for their tree rows
 * before acting through popups. Results are checked in the point store, in the tree rows, in saved
 * files or in the message area. The copy helper answers the copy window from a background thread
 * while the popup call runs on the test thread.
 */
package hms;

import static hms.MainWindowFlowTest.find;
import static hms.MainWindowFlowTest.popup;
import static hms.MainWindowFlowTest.rows;
import static hms.MainWindowFlowTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.copy.DataCreateTask;
import hms.gui.DialogAnswers;
import hms.gui.PairedDataEditor;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedDataType;
import hms.model.data.PatternSet;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.Reservoir;
import hms.model.basin.reservoir.BasinOutflowType;
import hms.model.basin.reservoir.ModifiedPulsRoute;
import hms.model.element.ElementType;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;

import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTimeArray;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Copy on a paired-data table's popup in the explorer (002 PairedDataCopyAction) opens the copy
 * window on the table; the name typed there and OK make the copy, which shows in the explorer,
 * and the explorer, inactive while the window is open, takes input again.
 */
class PairedDataCopyFlowTest {

    /**
     * The application is launched once for all tests here, and the whole class is skipped without
     * a display.
     */
    @BeforeAll
    static void start() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Hms.main(new String[0]);
        waitFor(() -> Hms.hmsFrame().isShowing());
    }

    @AfterAll
    static void close() throws Exception {
        // Only a frame that exists is disposed.
        if (Hms.hmsFrame() != null) {
            SwingUtilities.invokeAndWait(() -> Hms.hmsFrame().dispose());
        }
    }

    @Test
    void tableIsCopiedFromItsPopup(@TempDir Path dir) throws Exception {
        Hms.hmsEngine().createProject("Tables", dir.toString(), "");
        // An empty task on the event thread waits out the events the new project queued before the
        // table is made.
        SwingUtilities.invokeAndWait(() -> { });
        // This makes the component as the Create menu would; SD_FUNCTION yields a storage-outflow
        // table, as the store lookup below shows.
        new DataCreateTask(ObjectType.SD_FUNCTION, "Pond", "").execute();
        // The first tree in the main window is the one whose rows every check here reads.
        JTree components = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 0);
        waitFor(() -> rows(components).contains("Pond"));

        // The flag is true only if the copy window was seen while the tree was disabled.
        boolean inactive = copy(components, "Pond", "Pond 2");

        // The copy must exist in the store under the new name with the source's type.
        assertNotNull(ModelRegistry.getPointStore().getData("Pond 2", PairedDataType.STORAGE_OUTFLOW_TABLE));
        waitFor(() -> rows(components).contains("Pond 2"));
        // This repeats the wait's condition so that a failure prints the rows actually shown.
        assertTrue(rows(components).contains("Pond 2"), rows(components).toString());
        // Both parts must hold: the tree was disabled while the copy window was open, and it is
        // enabled again afterwards.
        assertTrue(inactive && components.isEnabled());
    }

    /** A storage pattern of 2 rows (0.3 and 0.7) copied from its popup: the copy holds the same 2 values after a save and reopen. */
    @Test
    void storagePatternIsCopiedFromItsPopup(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Patterns", dir.toString(), "");
        SwingUtilities.invokeAndWait(() -> { });
        // The pattern gets 2 rows, times 60 and 120 with values 0.3 and 0.7, so the copy has known
        // data to compare.
        new DataCreateTask(ObjectType.STORAGE_PATTERN, "Pool", "").execute();
        ((PatternSet) ModelRegistry.getPointStore().getData("Pool", PairedDataType.STORAGE_PATTERN))
                .setValues(new int[] {60, 120}, new double[] {0.3, 0.7});
        JTree components = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 0);
        waitFor(() -> rows(components).contains("Pool"));
        copy(components, "Pool", "Pool 2");
        waitFor(() -> rows(components).contains("Pool 2"));
        // After the save the project is opened again, so the values checked are those read back
        // with the project, not the ones set in memory.
        ResultsReopenFlowTest.save();
        Hms.hmsEngine().openProject(new File(project.projectFileName()), new HashMap<>());
        HecDoubleArray values = new HecDoubleArray();
        ((PatternSet) ModelRegistry.getPointStore().getData("Pool 2", PairedDataType.STORAGE_PATTERN))
                .getValues(new HecTimeArray(), values);
        // Both rows must come back, and the second must still hold 0.7.
        assertEquals(2, values.numberElements());
        assertEquals(0.7, values.value(1), 1e-9);
        // Background tasks from this test are left to finish before it ends.
        MainWindowFlowTest.waitForTasks();
    }

    /** Delete on the popups of a probability distribution and a daily elevation pattern, answered OK: the 2 tables are gone. */
    @Test
    void tablesAreDeletedFromTheirPopups(@TempDir Path dir) throws Exception {
        Hms.hmsEngine().createProject("Deletes", dir.toString(), "");
        SwingUtilities.invokeAndWait(() -> { });
        new DataCreateTask(ObjectType.PROBABILITY_DISTRIBUTION, "Spread", "").execute();
        new DataCreateTask(ObjectType.DAILY_ELEVATION_PATTERN, "Levels", "").execute();
        JTree components = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 0);
        waitFor(() -> rows(components).contains("Spread") && rows(components).contains("Levels"));
        for (String table : new String[] {"Spread", "Levels"}) {
            // The OK answer is set up before each popup so the confirmation that the delete raises
            // gets it, and finish() must return true.
            DialogAnswers answers = DialogAnswers.start(JOptionPane.OK_OPTION);
            popup(components, table, "PE1_Popup_Paired_Delete");
            assertTrue(answers.finish());
        }
        // Both rows must leave the tree, and both tables must leave the store under their own
        // types.
        waitFor(() -> !rows(components).contains("Spread") && !rows(components).contains("Levels"));
        assertNull(ModelRegistry.getPointStore().getData("Spread", PairedDataType.PROBABILITY_DISTRIBUTION));
        assertNull(ModelRegistry.getPointStore().getData("Levels", PairedDataType.DAILY_ELEVATION_PATTERN));
        MainWindowFlowTest.waitForTasks();
    }

    /** Storage-outflow table Pond, the Modified Puls route of reservoir Dam, deleted from its popup after a save: Dam names it no more, and Upper.basin saved again has no line naming it. */
    @Test
    void deletedStorageOutflowTableLeavesTheReservoir(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Drained", dir.toString(), "");
        SwingUtilities.invokeAndWait(() -> { });
        // Pond has 2 rows, (0, 0) and (36, 10), and is made directly in the paired-data manager
        // rather than through a task.
        ModelRegistry.getPairedDataManager().createTable("Pond", PairedDataType.STORAGE_OUTFLOW_TABLE)
                .setValues(new HecDoubleArray(new double[] {0, 36}), new HecDoubleArray(new double[] {0, 10}));
        Basin basin = project.createNewBasin("Upper", "", false).acquire();
        Reservoir[] dam = new Reservoir[1];
        // The reservoir is created on the event thread, and the holder array passes it back out of
        // the lambda.
        SwingUtilities.invokeAndWait(() -> dam[0] = (Reservoir) basin.createElement("Dam", ElementType.RESERVOIR));
        ModifiedPulsRoute route = (ModifiedPulsRoute) dam[0].setRouteMethod(BasinOutflowType.MODIFIED_PULS);
        // The table is linked by name, and the saved basin file records that link.
        route.setStorageOutflowTable("Pond");
        ResultsReopenFlowTest.save();
        Path file = new File(project.projectFileName()).getParentFile().toPath().resolve("Upper.basin");
        // The link is confirmed on disk before the delete, so its absence later can only come from
        // the delete.
        assertTrue(Files.readString(file).contains("Storage-Outflow Table: Pond"));
        JTree components = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 0);
        waitFor(() -> rows(components).contains("Pond"));
        DialogAnswers answers = DialogAnswers.start(JOptionPane.OK_OPTION);
        popup(components, "Pond", "PE1_Popup_Paired_Delete");
        assertTrue(answers.finish());
        waitFor(() -> !rows(components).contains("Pond"));
        // Queued tasks are awaited before the route is read.
        MainWindowFlowTest.waitForTasks();
        // The route now names no table, and its table name is the empty string.
        assertEquals("", route.getStorageOutflowTable());
        ResultsReopenFlowTest.save();
        String text = Files.readString(file);
        // The reservoir is still written, but with no table line at all.
        assertTrue(text.contains("Reservoir: Dam") && !text.contains("Storage-Outflow Table"), text);
    }

    /** An elevation pattern copied, its copy renamed and the pattern deleted from their popups: only the renamed copy is left. */
    @Test
    void elevationPatternIsCopiedRenamedAndDeletedFromItsPopups(@TempDir Path dir) throws Exception {
        Hms.hmsEngine().createProject("Rules", dir.toString(), "");
        SwingUtilities.invokeAndWait(() -> { });
        // The pattern is made straight in the point store with an empty description.
        ModelRegistry.getPointStore().createPairedData("Rule", "", PairedDataType.ELEVATION_PATTERN);
        JTree components = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 0);
        waitFor(() -> rows(components).contains("Rule"));
        copy(components, "Rule", "Rule 2");
        waitFor(() -> rows(components).contains("Rule 2"));
        // The name Summer is set up before the rename popup so the name prompt it opens gets that
        // text.
        MainWindowFlowTest.fill("Summer");
        popup(components, "Rule 2", "PE1_Popup_Paired_Rename");
        waitFor(() -> rows(components).contains("Summer"));
        DialogAnswers answers = DialogAnswers.start(JOptionPane.OK_OPTION);
        popup(components, "Rule", "PE1_Popup_Paired_Delete");
        assertTrue(answers.finish());
        waitFor(() -> !rows(components).contains("Rule"));
        assertNull(ModelRegistry.getPointStore().getData("Rule", PairedDataType.ELEVATION_PATTERN));
        // Rule 2 is gone because it was renamed and Rule because it was deleted, so only Summer
        // remains.
        assertNull(ModelRegistry.getPointStore().getData("Rule 2", PairedDataType.ELEVATION_PATTERN));
        assertNotNull(ModelRegistry.getPointStore().getData("Summer", PairedDataType.ELEVATION_PATTERN));
        MainWindowFlowTest.waitForTasks();
    }

    /**
     * A storage-outflow table Pond of rows (0, 0) and (36, 10) copied from its popup to POND, its
     * twin in letter case: the copy is refused with ERROR 10532, as creating POND is (else POND
     * shows until the project is reopened, then is dropped with that error).
     */
    @Test
    void copyOntoACaseTwinIsRefused(@TempDir Path dir) throws Exception {
        Hms.hmsEngine().createProject("Twins", dir.toString(), "");
        SwingUtilities.invokeAndWait(() -> { });
        // This is the same 2-row table as in the delete test.
        ModelRegistry.getPairedDataManager().createTable("Pond", PairedDataType.STORAGE_OUTFLOW_TABLE)
                .setValues(new HecDoubleArray(new double[] {0, 36}), new HecDoubleArray(new double[] {0, 10}));
        JTree components = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 0);
        // The main window's first text area is read for the error number. It is cleared first, so
        // 10532 can only come from this copy.
        javax.swing.JTextArea messages = (javax.swing.JTextArea) find(Hms.hmsFrame().getContentPane(), javax.swing.JTextArea.class, 0);
        waitFor(() -> rows(components).contains("Pond"));
        SwingUtilities.invokeAndWait(() -> messages.setText(""));
        copy(components, "Pond", "POND");
        // After the copy's tasks finish, no table named POND may exist, since that name differs
        // from Pond only in letter case.
        MainWindowFlowTest.waitForTasks();
        assertNull(ModelRegistry.getPairedDataManager().getTable("POND", PairedDataType.STORAGE_OUTFLOW_TABLE));
        // The error number may appear after the task ends, so it is awaited, and the assertion
        // then prints the whole text on failure.
        waitFor(() -> messages.getText().contains("10532"));
        assertTrue(messages.getText().contains("10532"), messages.getText());
    }

    /** Copy on the table's popup, the copy window answered with the name given and OK; whether the explorer was inactive meanwhile. */
    private static boolean copy(JTree components, String table, String name) throws Exception {
        // The flag is set by the answering thread and read here as soon as popup returns, so it is
        // true only if the thread saw the window before then.
        boolean[] inactive = new boolean[1];
        // The copy window is watched and answered from a separate thread started before the popup,
        // so the test does not rely on the popup call returning while the window is open.
        Thread answer = new Thread(() -> {
            try {
                waitFor(() -> {
                    for (Window w : Window.getWindows()) {
                        // The first showing PairedDataEditor is taken as the copy window.
                        if (w instanceof PairedDataEditor editor && editor.isShowing()) {
                            // The tree's state is sampled at the moment the window is found.
                            inactive[0] = !components.isEnabled();
                            // The name is typed into the window's first text field and its first
                            // button is clicked, both queued on the event thread.
                            SwingUtilities.invokeLater(() -> {
                                ((JTextField) find(editor.getContentPane(), JTextField.class, 0)).setText(name);
                                ((JButton) find(editor.getContentPane(), JButton.class, 0)).doClick();
                            });
                            // The wait ends as soon as the window is found, and the answer itself
                            // runs later on the event thread.
                            return true;
                        }
                    }
                    return false;
                });
            } catch (InterruptedException e) {
                // the test ends
            }
        });
        // As a daemon, the thread cannot keep the JVM alive if the window never appears.
        answer.setDaemon(true);
        answer.start();
        // The copy window is opened through the popup item found by its message key.
        popup(components, table, "PE1_Popup_Paired_Copy");
        return inactive[0];
    }
}
