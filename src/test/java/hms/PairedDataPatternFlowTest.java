/*
 * Round-trips a percent pattern and a storage-outflow table through their editors and a project
 * save. Both are created with DataCreateTask, and each is opened in the explorer's editor, given
 * typed rows and applied. The project is saved with ProjectSaveTask and reopened. Both components
 * are then read back from the point store, and the pattern's rows are also read back from its
 * editor. The helpers type and edit reach the editors, and edit retries the selection until the
 * row exists.
 */
package hms;

import static hms.MainWindowFlowTest.find;
import static hms.MainWindowFlowTest.select;
import static hms.MainWindowFlowTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;
import hec.heclib.util.HecTimeArray;
import hms.copy.DataCreateTask;
import hms.copy.ProjectSaveTask;
import hms.gui.explorer.ExplorerPane;
import hms.model.Project;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedDataType;
import hms.model.data.PatternSet;
import hms.model.data.TableData;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Path;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A paired-data table and a time pattern made as Components > Create > Paired Data makes them
 * (DataCreateTask), their rows typed in their editors below the explorer and applied, are the
 * same when the project is opened again.
 */
class PairedDataPatternFlowTest {

    @BeforeAll
    static void start() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Hms.main(new String[0]);
        waitFor(() -> Hms.hmsFrame().isShowing());
    }

    @AfterAll
    static void close() throws Exception {
        if (Hms.hmsFrame() != null) {
            SwingUtilities.invokeAndWait(() -> Hms.hmsFrame().dispose());
        }
    }

    @Test
    void tableAndPatternAreEditedAndReopened(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Patterns", dir.toString(), "");
        // This flushes the events queued by project creation before the components are made.
        SwingUtilities.invokeAndWait(() -> { });
        // The PERCENT_PATTERN component is read back as a percent pattern, and the SD_FUNCTION one
        // as a storage-outflow table.
        new DataCreateTask(ObjectType.PERCENT_PATTERN, "Monthly", "").execute();
        new DataCreateTask(ObjectType.SD_FUNCTION, "Pond", "").execute();

        // Pattern rows pair a date-time with a percent, while table rows pair two numbers, here
        // (0, 0) and (100, 5).
        type(edit("Monthly"), new String[][] {{"01Jan2000, 00:00", "10"}, {"01Jul2000, 00:00", "90"}});
        type(edit("Pond"), new String[][] {{"0", "0"}, {"100", "5"}});
        // The save task is called directly on the test thread and reports 0 on success.
        assertEquals(0, new ProjectSaveTask(Hms.hmsEngine(), false, "Patterns", "Patterns").call());
        Hms.hmsEngine().openProject(new File(project.projectFileName()), new HashMap<>());

        PatternSet pattern = (PatternSet) ModelRegistry.getPointStore().getRecord("Monthly", PairedDataType.PERCENT_PATTERN);
        HecTimeArray times = new HecTimeArray();
        HecDoubleArray values = new HecDoubleArray();
        assertEquals(2, pattern.getValues(times, values));
        // The second row's time is compared as HecTime values, not as text, against 01Jul2000 at
        // 00:00.
        assertEquals(new HecTime("01Jul2000", "00:00").value(), times.element(1).value());
        assertEquals(90.0, values.value(1));
        TableData table = ModelRegistry.getPointStore().getTable("Pond", PairedDataType.STORAGE_OUTFLOW_TABLE);
        HecDoubleArray x = new HecDoubleArray();
        HecDoubleArray y = new HecDoubleArray();
        assertEquals(2, table.getValues(x, y));
        assertEquals(5.0, y.value(1));
        // the reopened pattern's editor shows its rows
        JTable rows = (JTable) find(edit("Monthly"), JTable.class, 0);
        // The cell holds the value as the String 90.0, so the comparison is between strings.
        assertEquals("90.0", rows.getValueAt(1, 1));
    }

    /** Types the rows into the editor's table and applies them. */
    static void type(Container editor, String[][] typed) throws Exception {
        JTable rows = (JTable) find(editor, JTable.class, 0);
        SwingUtilities.invokeAndWait(() -> {
            // The cast needs a DefaultTableModel. Rows with blank cells are added when there are
            // more typed rows than rows shown.
            DefaultTableModel model = (DefaultTableModel) rows.getModel();
            for (int r = 0; r < typed.length; r++) {
                if (r >= model.getRowCount()) {
                    model.addRow(new Object[] {"", ""});
                }
                // Values go in as text, as if typed, in column 0 and then column 1.
                model.setValueAt(typed[r][0], r, 0);
                model.setValueAt(typed[r][1], r, 1);
            }
            // Apply is clicked in the same event-thread task, so it sees all the values just set,
            // and every button with the Apply text is clicked.
            for (int i = 0; find(editor, JButton.class, i) instanceof JButton button; i++) {
                if (button.getText().equals(Messages.getString("Global_Apply"))) {
                    button.doClick();
                }
            }
        });
    }

    /** Selects the component in the explorer and gives its editor, once shown below the trees. */
    static Container edit(String name) throws Exception {
        ExplorerPane pane = (ExplorerPane) find(Hms.hmsFrame().getContentPane(), ExplorerPane.class, 0);
        Component before = ((Container) pane.getBottomComponent()).getComponentCount() > 0
                ? ((Container) pane.getBottomComponent()).getComponent(0) : null;
        // The selection is retried until it succeeds, because the row of a newly made or reopened
        // component may not be in the tree yet.
        waitFor(() -> {
            boolean[] found = new boolean[1];
            try {
                SwingUtilities.invokeAndWait(() -> found[0] = select(pane, name));
            } catch (Exception e) {
                // A failure inside the event-thread call is rethrown as an unchecked
                // AssertionError.
                throw new AssertionError(e);
            }
            return found[0];
        });
        // Component identity tells the newly shown editor from the one noted before the selection.
        waitFor(() -> ((Container) pane.getBottomComponent()).getComponentCount() > 0
                && ((Container) pane.getBottomComponent()).getComponent(0) != before);
        Container editor = (Container) ((Container) pane.getBottomComponent()).getComponent(0);
        assertTrue(editor != before, name);
        return editor;
    }
}
