/*
 * Checks two paths for paired-data tables in the running application. In the first, a table's
 * header in the explorer's editor is changed to draw its rows from an external DSS record. The
 * test writes a three-row record with the HEC library, points the table at it through the header
 * fields and Apply, then closes and reopens the project to read back the kept settings. In the
 * second, a table is created through the Paired Data Manager under each unit system, and its units
 * are checked in the saved file and in its editor. The helpers edit and apply are shared: edit
 * selects a tree row and waits for a new editor below the trees, and apply clicks that editor's
 * Apply buttons.
 */
package hms;

import static hms.MainWindowFlowTest.find;
import static hms.MainWindowFlowTest.select;
import static hms.MainWindowFlowTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hec.heclib.dss.HecPairedData;
import hec.heclib.util.HecDoubleArray;
import hec.io.PairedDataContainer;
import hms.gui.basin.ParameterEntryPanel;
import hms.gui.explorer.ExplorerPane;
import hms.model.Project;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedDataType;
import hms.model.data.TableData;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A paired-data table selected in the explorer shows its header (ParameterEntryPanel) above its
 * rows; an entry type changed there to External with a file and pathname, and a description,
 * reach the table on Apply, which reads its rows from that record, and survive reopening the
 * project.
 */
class PairedDataHeaderFlowTest {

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
    void headerEntryTypeFileAndDescriptionAreKept(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Header", dir.toString(), "");
        // The table starts with its own 2 rows, (0, 0) and (36, 10), so any 3 rows read later can
        // only have come from the DSS record.
        TableData table = ModelRegistry.getPairedDataManager().createTable("Pond", PairedDataType.STORAGE_OUTFLOW_TABLE);
        table.setValues(new HecDoubleArray(new double[] {0, 36}), new HecDoubleArray(new double[] {0, 10}));
        String file = dir.resolve("tables.dss").toString();
        // A DSS file in the temp folder gets one curve of 3 ordinates, x 0, 50, 100 against y 0,
        // 20, 45, under the pathname the header will name; write returns 0 on success and done
        // ends the use of the file.
        HecPairedData store = new HecPairedData();
        store.setDSSFileName(file);
        PairedDataContainer record = new PairedDataContainer();
        record.fullName = "//POND/STOR-FLOW///OBS/";
        record.xOrdinates = new double[] {0, 50, 100};
        record.yOrdinates = new double[][] {{0, 20, 45}};
        record.numberOrdinates = 3;
        record.numberCurves = 1;
        assertEquals(0, store.write(record));
        store.done();
        // The table's row must be in the explorer before it can be selected.
        MainWindowFlowTest.waitForRows("Pond");

        Container editor = edit("Pond");
        ParameterEntryPanel header = (ParameterEntryPanel) find(editor, ParameterEntryPanel.class, 0);
        assertNotNull(header);
        // Header widgets are set by position on the event thread: entry-type choice 1, which shows
        // as External after reopening, then text fields 1 to 3 for the description, the DSS file
        // and the pathname.
        SwingUtilities.invokeAndWait(() -> {
            ((JComboBox<?>) find(header, JComboBox.class, 0)).setSelectedIndex(1);
            ((JTextField) find(header, JTextField.class, 1)).setText("Outlet pond");
            ((JTextField) find(header, JTextField.class, 2)).setText(file);
            ((JTextField) find(header, JTextField.class, 3)).setText("//POND/STOR-FLOW///OBS/");
        });
        // Apply copies the header into the table, and the table's label then holds the pathname.
        apply(editor);
        assertEquals("//POND/STOR-FLOW///OBS/", table.getLabel());
        HecDoubleArray x = new HecDoubleArray();
        HecDoubleArray y = new HecDoubleArray();
        // getValues gives the record's 3 rows, so the last y is 45 rather than a value from the
        // table's own 2 rows.
        assertEquals(3, table.getValues(x, y));
        assertEquals(45.0, y.value(2), 1e-9);

        // The current project is dropped before it is opened again, so the table below comes from
        // the reopened project.
        Hms.hmsEngine().setProject(null);
        assertNotNull(Hms.hmsEngine().openProject(new File(project.projectFileName()), new HashMap<>()));
        SwingUtilities.invokeAndWait(() -> { });
        TableData reopened = (TableData) ModelRegistry.getPointStore().getRecord("Pond", PairedDataType.STORAGE_OUTFLOW_TABLE);
        assertEquals("Outlet pond", reopened.getDescription());
        assertEquals("//POND/STOR-FLOW///OBS/", reopened.getLabel());
        // Here getUnits holds the DSS file path, and both sides are made canonical so that
        // different spellings of the same file still match.
        assertEquals(new File(file).getCanonicalPath(), new File(reopened.getUnits()).getCanonicalPath());
        Container again = edit("Pond");
        // The combo box is looked for in the header panel, or in the whole editor if no panel is
        // found, and must show the External entry type.
        Component type = find(find(again, ParameterEntryPanel.class, 0) instanceof Container c ? c : again, JComboBox.class, 0);
        assertEquals(Messages.getString("PD_EntryType_External"), ((JComboBox<?>) type).getSelectedItem());
    }

    /**
     * Components > Paired Data Manager > New makes a storage-outflow table in the units of the
     * project's unit system (U.S. then SI), written to the project's paired-data file by File >
     * Save and shown in the heads of the table's rows in its editor.
     */
    @Test
    void newTableTakesTheUnitsOfItsUnitSystem(@TempDir Path dir) throws Exception {
        // These are the expected units per unit system: row 0 is for system 1 and row 1 for system
        // 2, with the X unit first and the Y unit second.
        String[][] units = { {"ACRE-FT", "CFS"}, {"THOU M3", "M3/S"} };
        for (int system = 1; system <= 2; system++) {
            // Each pass makes a fresh project in its own subfolder and sets its unit system to the
            // loop index, 1 then 2.
            Hms.hmsEngine().createProject("Units" + system, dir.resolve("p" + system).toString(), "").setUnitSystem(system);
            // The menu click is queued, and the manager window is then awaited by its title.
            SwingUtilities.invokeLater(MainWindowFlowTest.actionItem(Hms.hmsFrame().getJMenuBar(), "PairedDataManagerAction")::doClick);
            JDialog manager = MainWindowFlowTest.dialog(Messages.getString("CM_PairedDataManager_L"));
            SwingUtilities.invokeAndWait(() -> ((JComboBox<?>) find(manager.getContentPane(), JComboBox.class, 0)).setSelectedItem(ObjectType.SD_FUNCTION));
            // The answer Pond is set up before New is pressed, so the prompt that New opens
            // receives it.
            MainWindowFlowTest.answer("Pond", "");
            SwingUtilities.invokeLater(MainWindowFlowTest.findButton(manager.getContentPane(), Messages.getString("CM_Manager_New"))::doClick);
            JList<?> list = (JList<?>) find(manager.getContentPane(), JList.class, 0);
            // The list holds exactly one entry once the table exists.
            waitFor(() -> list.getModel().getSize() == 1);
            SwingUtilities.invokeAndWait(manager::dispose);
            ResultsReopenFlowTest.save();
            // The project's default paired-data file must carry the expected unit names, for
            // example X-Units: THOU M3 and Y-Units: M3/S for system 2.
            String file = Files.readString(Path.of(ModelRegistry.getPointStore().getDefaultFilePath()));
            assertTrue(file.contains("X-Units: " + units[system - 1][0]) && file.contains("Y-Units: " + units[system - 1][1]), file);
            MainWindowFlowTest.waitForRows("Pond");
            // The editor's second column head shows the Y unit in parentheses, such as Y (CFS) for
            // system 1.
            JTable rows = (JTable) find(edit("Pond"), JTable.class, 0);
            assertEquals("Y (" + units[system - 1][1] + ")", rows.getColumnName(1));
        }
    }

    /** Selects the component in the explorer and gives its editor, once shown below the trees. */
    static Container edit(String name) throws Exception {
        ExplorerPane pane = (ExplorerPane) find(Hms.hmsFrame().getContentPane(), ExplorerPane.class, 0);
        // The editor already shown below the trees, if any, is noted so the wait ends only on a
        // different one, and the old editor is never returned.
        Component before = ((Container) pane.getBottomComponent()).getComponentCount() > 0
                ? ((Container) pane.getBottomComponent()).getComponent(0) : null;
        // The row must be found, and the assertion runs on the event thread with the name as its
        // message.
        SwingUtilities.invokeAndWait(() -> assertTrue(select(pane, name), name));
        // Component identity, not equality, tells the new editor from the old one.
        waitFor(() -> ((Container) pane.getBottomComponent()).getComponentCount() > 0
                && ((Container) pane.getBottomComponent()).getComponent(0) != before);
        Container editor = (Container) ((Container) pane.getBottomComponent()).getComponent(0);
        assertTrue(editor != before, name);
        return editor;
    }

    /**
     * Every button with the Apply text is clicked, all within one event-thread task; buttons are
     * looked up by index until no further button is found.
     */
    static void apply(Container editor) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; find(editor, JButton.class, i) instanceof JButton button; i++) {
                if (button.getText().equals(Messages.getString("Global_Apply"))) {
                    button.doClick();
                }
            }
        });
    }
}
