/*
 * GUI flow tests for the editors shown in the bottom part of the explorer pane. Each test creates
 * controls, gages or paired-data tables through the engine and registries, then opens an editor
 * with edit. It changes text fields, combo boxes or table cells on the event thread, presses Apply
 * with apply, and checks the component, its file, or results computed after a reopen. edit detects
 * a new editor by comparing the bottom component before and after the selection, and apply clicks
 * each button whose text is the localized Apply label. The frame is static state shared by every
 * test, started in start and disposed in close.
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
import hms.gui.explorer.ExplorerPane;
import hms.io.ControlDurations;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.element.Run;
import hms.model.data.DataGage;
import hms.model.data.GageType;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedDataType;
import hms.model.data.TableData;
import hms.model.project.ControlHandle;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A control specification, a gage and a paired-data table selected in the explorer show their
 * editor below the trees; the values edited there reach the component and its file on Apply.
 */
class ComponentEditorsFlowTest {

    @BeforeAll
    static void start() throws Exception {
        // Opening the main window needs a screen, so without one every test of the class is
        // skipped.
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
    void controlGageAndTableEditorsApplyTheirValues(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Editors", dir.toString(), "");
        ControlHandle control = project.createNewControl("Jan", "", false);
        control.setStartTime(new HecTime("01Jan2020", "00:00"));
        control.setEndTime(new HecTime("02Jan2020", "00:00"));
        // Intervals are in minutes, so 60 is hourly.
        control.setTimeInterval(60);
        project.saveControl();
        TableData table = ModelRegistry.getPairedDataManager().createTable("Pond", PairedDataType.STORAGE_OUTFLOW_TABLE);
        // The table starts with the points (0, 0) and (36, 10), so row 1 is the second point and
        // rows 2 and 3 are the blank rows below.
        table.setValues(new HecDoubleArray(new double[] {0, 36}), new HecDoubleArray(new double[] {0, 10}));
        DataGage gage = ModelRegistry.getSeriesStore().addGage("G1", "", GageType.FLOW_GAGE);
        // The three components appear in the trees asynchronously, so their rows are awaited
        // before any is selected.
        MainWindowFlowTest.waitForRows("Jan", "Pond", "G1");

        // the control's end moves to 03Jan2020 and its interval stays an hour
        Container editor = edit("Jan");
        // The first four text fields are start date, start time, end date and end time, the order
        // the 01:00 to 05:00 test types into, so index 2 is the end date.
        SwingUtilities.invokeAndWait(() -> fields(editor)[2].setText("03Jan2020"));
        apply(editor);
        assertEquals(new HecTime("03Jan2020", "00:00").value(), project.findControl("Jan").getEndTime().value());
        assertEquals(60, project.findControl("Jan").getTimeInterval());

        // the table's second row takes Y 12 and a third and fourth row are added, each in the blank row below
        Container tableEditor = edit("Pond");
        JTable rows = (JTable) find(tableEditor, JTable.class, 0);
        SwingUtilities.invokeAndWait(() -> {
            rows.setValueAt("12", 1, 1);
            rows.setValueAt("72", 2, 0);
            rows.setValueAt("20", 2, 1);
            rows.setValueAt("90", 3, 0);
            rows.setValueAt("25", 3, 1);
        });
        apply(tableEditor);
        HecDoubleArray x = new HecDoubleArray();
        HecDoubleArray y = new HecDoubleArray();
        // getValues fills x and y and returns the point count: the 2 original points plus the 2
        // added rows give 4.
        assertEquals(4, table.getValues(x, y));
        assertEquals(12.0, y.value(1), 1e-9);
        // The table's file has no fixed name here, so it is found by its .pdata extension, and
        // try-with-resources closes the directory stream.
        try (Stream<Path> files = Files.list(dir)) {
            assertTrue(files.anyMatch(f -> f.toString().endsWith(".pdata") && read(f).contains("Value: 72.0, 20.0")));
        }

        // the gage's values are entered by hand over its time window: the first hour takes 5
        Container gageEditor = edit("G1");
        JTable series = (JTable) find(gageEditor, JTable.class, 0);
        // Row 1 must exist for the value typed there, and it does even though no values have been
        // entered yet.
        assertTrue(series.getRowCount() > 1);
        SwingUtilities.invokeAndWait(() -> {
            for (int r = 0; r < series.getRowCount(); r++) {
                // Every row gets 1 except row 1, which gets 5, so 5.0 read back at row 1 can only
                // come from this entry.
                series.setValueAt(r == 1 ? "5" : "1", r, 1);
            }
        });
        apply(gageEditor);
        // Selecting the control and then the gage again builds a fresh gage editor, so the check
        // reads stored values rather than the cells just typed.
        edit("Jan");
        Container reopened = edit("G1");
        JTable again = (JTable) find(reopened, JTable.class, 0);
        // Stored values come back formatted as doubles, so the typed 5 reads "5.0".
        assertEquals("5.0", again.getValueAt(1, 1));
    }

    /** A control of a 90-minute interval (no label of its own) keeps it when its end is applied. */
    @Test
    void controlKeepsAnUnlistedInterval(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Steps", dir.toString(), "");
        ControlHandle control = project.createNewControl("Odd", "", false);
        control.setStartTime(new HecTime("01Jan2020", "00:00"));
        control.setEndTime(new HecTime("02Jan2020", "00:00"));
        control.setTimeInterval(90);
        project.saveControl();
        MainWindowFlowTest.waitForRows("Odd");
        Container editor = edit("Odd");
        // Only the end date changes, so Apply must keep the 90-minute interval even though it has
        // no label in the combo box.
        SwingUtilities.invokeAndWait(() -> fields(editor)[2].setText("03Jan2020"));
        apply(editor);
        assertEquals(90, project.findControl("Odd").getTimeInterval());
    }

    /**
     * A gage's editor follows its interval and time windows: a new interval moves the rows to it, a
     * partly filled Apply keeps the window, a window made later shows its own rows in its node, and
     * the location typed in reaches the gage.
     */
    @Test
    void gageEditorFollowsIntervalAndWindows(@TempDir Path dir) throws Exception {
        Hms.hmsEngine().createProject("Gages", dir.toString(), "");
        DataGage gage = ModelRegistry.getSeriesStore().addGage("Rain", "", GageType.PRECIP_GAGE);
        MainWindowFlowTest.waitForRows("Rain");
        Container editor = edit("Rain");
        // A new gage's window is 24 hours at 15 minutes: 24 × 4 = 96 steps plus the starting row
        // gives 97.
        assertEquals(97, ((JTable) find(editor, JTable.class, 0)).getRowCount());
        SwingUtilities.invokeAndWait(() -> {
            ((JComboBox<?>) find(editor, JComboBox.class, 0)).setSelectedItem(
                    ControlDurations.toLabel(60));
            // Index 3 is the latitude field, as the assertion on the gage's latitude below shows.
            fields(editor)[3].setText("40.5");
        });
        apply(editor);
        assertEquals(60, gage.getInterval());
        assertEquals(40.5, gage.getLatitudeObj().getDegrees(), 1e-9);
        ExplorerPane pane = (ExplorerPane) find(Hms.hmsFrame().getContentPane(), ExplorerPane.class, 0);
        // Applying a new interval replaces the editor, so the test waits for a different component
        // at the top of the bottom pane.
        waitFor(() -> ((Container) pane.getBottomComponent()).getComponentCount() > 0
                && ((Container) pane.getBottomComponent()).getComponent(0) != editor);
        Container hourly = (Container) ((Container) pane.getBottomComponent()).getComponent(0);
        JTable rows = (JTable) find(hourly, JTable.class, 0);
        // The same 24 hours at 60 minutes gives 24 steps plus the start row, 25.
        assertEquals(25, rows.getRowCount());
        // Only one cell is filled before Apply, which is the partly filled case.
        SwingUtilities.invokeAndWait(() -> rows.setValueAt("2", 2, 1));
        apply(hourly);

        // The second window is added straight to the gage's source info, and reloading the
        // explorer gives it a node titled by its start and end.
        gage.getDataSourceInfo().addTimeWindow(new HecTime("02Jan2000", "00:00"), new HecTime("02Jan2000", "06:00"));
        SwingUtilities.invokeAndWait(() -> Hms.hmsFrame().getExplorer().reload());
        Container window = edit("02Jan2000, 00:00 - 02Jan2000, 06:00");
        JTable windowRows = (JTable) find(window, JTable.class, 0);
        // 00:00 to 06:00 hourly is 6 steps plus the start row, 7.
        assertEquals(7, windowRows.getRowCount());
        SwingUtilities.invokeAndWait(() -> windowRows.setValueAt("9", 1, 1));
        apply(window);
        JTable all = (JTable) find(edit("Rain"), JTable.class, 0);
        // The whole-gage editor lists both windows in turn: 25 + 7 = 32 rows, and the second
        // window's row 1 is row 25 + 1 = 26, holding the typed 9.
        assertEquals(32, all.getRowCount());
        assertEquals("2.0", all.getValueAt(2, 1));
        assertEquals("9.0", all.getValueAt(26, 1));
        assertEquals(2, gage.getDataSourceInfo().getTimeWindowCount());
    }

    /**
     * Hourly flows 0, 2, 4, ... typed in a gage's editor, kept by File > Save and reopen: a source
     * reading the gage gives 2, 4, 6, 8, 10 at the outlet in the run from 01:00 to 05:00.
     */
    @Test
    void gageValuesTypedAreKeptAndComputed(@TempDir Path dir) throws Exception {
        Run run = MainWindowFlowTest.demoRun(dir, "Typed");
        Project project = Hms.hmsEngine().project();
        Container window = edit("Jan");
        SwingUtilities.invokeAndWait(() -> {
            // Start 01Jan2000 01:00 and end 05:00 give five hourly periods.
            String[] typed = {"01Jan2000", "01:00", "01Jan2000", "05:00"};
            for (int i = 0; i < typed.length; i++) {
                fields(window)[i].setText(typed[i]);
            }
        });
        apply(window);
        // The basin is written to disk and imported: source In reads flows from gage G1 and drains
        // to the junction Outlet.
        project.importBasin(Files.writeString(dir.resolve("Fed.basin"), String.join(System.lineSeparator(), "Basin: Fed", "End:", "",
                "Source: In", "     Downstream: Outlet", "     Flow Method: Gage Flow", "     Flow Gage: G1", "End:", "",
                "Junction: Outlet", "End:", "")).toString(), "Fed");
        run.setBasinName("Fed");
        project.createNewMet("Storm", "", false);
        run.setMetName("Storm");
        ModelRegistry.getSeriesStore().addGage("G1", "", GageType.FLOW_GAGE);
        MainWindowFlowTest.waitForRows("G1");
        Container editor = edit("G1");
        // The hourly interval is applied first because applying it replaces the editor; the values
        // are typed into the replacement.
        SwingUtilities.invokeAndWait(() -> ((JComboBox<?>) find(editor, JComboBox.class, 0)).setSelectedItem(ControlDurations.toLabel(60)));
        apply(editor);
        ExplorerPane pane = (ExplorerPane) find(Hms.hmsFrame().getContentPane(), ExplorerPane.class, 0);
        waitFor(() -> ((Container) pane.getBottomComponent()).getComponent(0) != editor);
        Container hourly = (Container) ((Container) pane.getBottomComponent()).getComponent(0);
        JTable rows = (JTable) find(hourly, JTable.class, 0);
        SwingUtilities.invokeAndWait(() -> {
            for (int r = 0; r < rows.getRowCount(); r++) {
                // Row r takes 2r, so row 0 at 00:00 holds 0, row 1 at 01:00 holds 2, and so on.
                rows.setValueAt(String.valueOf(2 * r), r, 1);
            }
        });
        apply(hourly);
        ResultsReopenFlowTest.save();
        Project reopened = Hms.hmsEngine().openProject(new File(project.projectFileName()), new HashMap<>());
        // The run is computed from the reopened project, so the values must have survived the save
        // and reopen.
        MainWindowFlowTest.computeSelected(reopened.getRunManager().getRun("Run 1"));
        Basin basin = reopened.getBasinProxy("Fed").acquire();
        for (int period = 0; period <= 4; period++) {
            // Period 0 is 01:00, whose gage row holds 2, so period p expects 2(p + 1): for
            // example, period 4 at 05:00 gives 10.
            assertEquals(2.0 * (period + 1), basin.getElement("Outlet").getOutflow().getValue(period), 1e-9, "period " + period);
        }
    }

    /**
     * Flows typed in a 15-minute gage's first rows (7 at 00:15, 9 at 00:30) with 1 hour chosen in
     * the same Apply: the values move with the gage to 1 hour, one a row (7 at 01:00, 9 at 02:00),
     * shown in the hourly editor and after File > Save and reopen.
     */
    @Test
    void gageKeepsValuesTypedWithANewInterval(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Typed", dir.toString(), "");
        ModelRegistry.getSeriesStore().addGage("G1", "", GageType.FLOW_GAGE);
        Container editor = edit("G1");
        SwingUtilities.invokeAndWait(() -> {
            JTable rows = (JTable) find(editor, JTable.class, 0);
            // In the 15-minute editor rows 1 and 2 are 00:15 and 00:30, and the interval is chosen
            // in the same event-thread task, so one Apply carries both changes.
            rows.setValueAt("7", 1, 1);
            rows.setValueAt("9", 2, 1);
            ((JComboBox<?>) find(editor, JComboBox.class, 0)).setSelectedItem(ControlDurations.toLabel(60));
        });
        apply(editor);
        ExplorerPane pane = (ExplorerPane) find(Hms.hmsFrame().getContentPane(), ExplorerPane.class, 0);
        waitFor(() -> ((Container) pane.getBottomComponent()).getComponent(0) != editor);
        JTable hourly = (JTable) find((Container) ((Container) pane.getBottomComponent()).getComponent(0), JTable.class, 0);
        // After the move to one hour, the values sit in rows 1 and 2, which are 01:00 and 02:00.
        assertEquals("7.0", hourly.getValueAt(1, 1));
        assertEquals("9.0", hourly.getValueAt(2, 1));
        ResultsReopenFlowTest.save();
        Hms.hmsEngine().openProject(new File(project.projectFileName()), new HashMap<>());
        JTable reopened = (JTable) find(edit("G1"), JTable.class, 0);
        // The reopened editor shows row 2 at 02:00, which confirms the values kept their hourly
        // placement in the file.
        assertEquals("01Jan2000, 02:00", reopened.getValueAt(2, 0));
        assertEquals("9.0", reopened.getValueAt(2, 1));
        MainWindowFlowTest.waitForTasks();
    }

    /**
     * Flows of 0.5 M3/S typed in an SI project's new gage are stored as M3/S: a U.S. basin's source of
     * 1000 CFS observing it shows 1000 - 0.5 x 35.3147 = 982.343 CFS residual.
     */
    @Test
    void gageTypedInAnSiProjectKeepsItsUnits(@TempDir Path dir) throws Exception {
        Run run = MainWindowFlowTest.demoRun(dir, "SiTyped");
        Container window = edit("Jan");
        // Fields 0 and 2 are the start and end dates, both set to 01Jan2000, while the times stay
        // as they were.
        SwingUtilities.invokeAndWait(() -> Stream.of(0, 2).forEach(i -> fields(window)[i].setText("01Jan2000")));
        apply(window);
        // Unit System 1 marks the imported basin as U.S. units, unlike the project that the gage
        // is typed in.
        Hms.hmsEngine().project().importBasin(Files.writeString(dir.resolve("Us.basin"), String.join("\n", "Basin: Us",
                "     Unit System: 1", "End:", "", "Source: In", "     Flow Method: Constant Flow", "     Constant Flow: 1000",
                "     Observed Hydrograph Gage: G1", "End:", "")).toString(), "Us");
        run.setBasinName("Us");
        ModelRegistry.getSeriesStore().addGage("G1", "", GageType.FLOW_GAGE);
        Container editor = edit("G1");
        JTable rows = (JTable) find(editor, JTable.class, 0);
        SwingUtilities.invokeAndWait(() -> {
            for (int r = 0; r < rows.getRowCount(); r++) {
                // Every row of the gage gets 0.5, so the first stored residual value depends only
                // on that value.
                rows.setValueAt("0.5", r, 1);
            }
        });
        apply(editor);
        MainWindowFlowTest.computeSelected(run);
        // 0.5 M3/S × 35.3147 = 17.657 CFS, and 1000 − 17.657 = 982.343; the tolerance of 5e-4
        // allows for rounding.
        assertEquals(982.343, ResultsUnitsFlowTest.stored(run, "/IN/RESIDUAL-FLOW/01JAN2000/").values[0], 5e-4);
    }

    /** Selects the component in the explorer and gives its editor, once shown below the trees. */
    static Container edit(String name) throws Exception {
        ExplorerPane pane = (ExplorerPane) find(Hms.hmsFrame().getContentPane(), ExplorerPane.class, 0);
        // The editor shown before selecting, or null when the bottom part is empty, is kept to
        // tell when the selection has replaced it.
        Component before = ((Container) pane.getBottomComponent()).getComponentCount() > 0
                ? ((Container) pane.getBottomComponent()).getComponent(0) : null;
        MainWindowFlowTest.waitForRows(name);
        // A name with no node fails at once, with the name as the message.
        SwingUtilities.invokeAndWait(() -> assertTrue(select(pane, name), name));
        waitFor(() -> ((Container) pane.getBottomComponent()).getComponentCount() > 0
                && ((Container) pane.getBottomComponent()).getComponent(0) != before);
        Container editor = (Container) ((Container) pane.getBottomComponent()).getComponent(0);
        // The check is repeated after the wait so that a wait ending without a new editor fails
        // here.
        assertTrue(editor != before, name);
        return editor;
    }

    static void apply(Container editor) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // The loop stops at the first index where find yields no JButton; doClick runs the
            // listeners on the event thread, so Apply has been handled when invokeAndWait returns.
            for (int i = 0; find(editor, JButton.class, i) instanceof JButton button; i++) {
                if (button.getText().equals(Messages.getString("Global_Apply"))) {
                    button.doClick();
                }
            }
        });
    }

    private static JTextField[] fields(Container editor) {
        // The editor's first four text fields in component order; callers rely on that order.
        JTextField[] fields = new JTextField[4];
        for (int i = 0; i < fields.length; i++) {
            fields[i] = (JTextField) find(editor, JTextField.class, i);
        }
        return fields;
    }

    /**
     * The IOException is wrapped so the read can be used inside the anyMatch lambda, which cannot
     * throw checked exceptions.
     */
    private static String read(Path file) {
        try {
            return Files.readString(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
