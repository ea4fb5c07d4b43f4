package hms;

import static hms.MainWindowFlowTest.actionItem;
import static hms.MainWindowFlowTest.computeSelected;
import static hms.MainWindowFlowTest.deepItem;
import static hms.MainWindowFlowTest.find;
import static hms.MainWindowFlowTest.findButton;
import static hms.MainWindowFlowTest.item;
import static hms.MainWindowFlowTest.rows;
import static hms.MainWindowFlowTest.select;
import static hms.MainWindowFlowTest.waitFor;
import static hms.MainWindowFlowTest.waitForTasks;
import static hms.MetEditorFlowTest.choose;
import static hms.MetEditorFlowTest.editorOf;
import static hms.MetEditorFlowTest.enter;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.heclib.dss.HecTimeSeries;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;
import hms.copy.DataCreateTask;
import hms.gui.ComponentManagerDialog;
import hms.gui.DialogAnswers;
import hms.gui.NewGridDataDialog;
import hms.gui.combo.UnitCombo;
import hms.gui.explorer.ExplorerPane;
import hms.gui.editors.FrequencyPanel;
import hms.gui.editor.BasinElementEditor;
import hms.gui.editors.MetModelPanel;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.SubbasinElement;
import hms.model.basin.canopy.BasinMethod;
import hms.model.basin.greenampt.LossMethodType;
import hms.model.basin.interception.GriddingMode;
import hms.model.basin.loss.LossParameters;
import hms.model.basin.mesh.TransformMethod;
import hms.model.basin.transform.TabularUnitHydrograph;
import hms.model.data.DataEntry;
import hms.model.data.GageType;
import hms.model.data.GridManager;
import hms.model.data.GridType;
import hms.model.data.ModelRegistry;
import hms.model.data.TimeWindow;
import hms.model.element.Run;
import hms.model.met.MetModel;
import hms.model.met.frequency.FrequencyHypotheticalMethod;
import hms.model.met.frequency.PrecipMethod;
import hms.model.met.frequency.UserDepthAreaReduction;
import hms.model.met.temperature.MetMethodType;
import hms.model.project.ControlHandle;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.stream.IntStream;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tech.units.indriya.unit.Units;

/**
 * What a run, a gage and a grid take from the user, as a new user gives it in the main window:
 * a gage that does not cover the run's window is named in the message list, an empty control
 * specification stops the run with its name, an imported CSV or store gage has the series' window only,
 * the grid data manager's New is the new-grid dialog (a typed name stays when the type changes),
 * an imported temperature grid of an SI project is in DEG C, and the frequency storm's
 * user-specified depth-area reduction shows and keeps "no table" for its durations.
 */
class RunInputsFlowTest {

    @BeforeAll
    static void start() throws Exception {
        MainWindowFlowTest.start();
    }

    @AfterAll
    static void close() throws Exception {
        MainWindowFlowTest.close();
    }

    /** A project with an SCS subbasin (1 KM2) above an outlet and "Run 1" of it; the control "Jan" is empty, or two days of hours. */
    private static Run project(Path dir, String name, boolean window) throws Exception {
        Project project = Hms.hmsEngine().createProject(name, dir.toString(), "");
        project.importBasin(Files.writeString(dir.resolve("source.txt"), String.join(System.lineSeparator(),
                "Basin: Upper", "     Unit System: 2", "End:", "", "Subbasin: S-1", "     Area: 1",
                "     Downstream: Outlet", "     Transform: SCS", "     Lag: 60", "End:", "",
                "Junction: Outlet", "End:", "")).toString(), "Upper");
        ControlHandle control = project.createNewControl("Jan", "", false);
        if (window) {
            control.setStartTime(new HecTime("01Jan2020", "0000"));
            control.setEndTime(new HecTime("03Jan2020", "0000"));
            control.setTimeInterval(60);
            project.saveControl();
        }
        project.createNewMet("Met", "", false);
        project.createNewMet("Other", "", false);
        Run run = project.getRunManager().createRun("Run 1");
        run.setBasinName("Upper");
        run.setMetName("Met");
        run.setControlName("Jan");
        MainWindowFlowTest.waitForRows("Upper", "Met", "Other", "Run 1");
        return run;
    }

    /** Compute > Compute Current on the run selected in the compute tree; the message list once the run ended. */
    static String compute(Run run) throws Exception {
        JTextArea messages = (JTextArea) find(Hms.hmsFrame().getContentPane(), JTextArea.class, 0);
        SwingUtilities.invokeAndWait(() -> messages.setText(""));
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), run.getName()));
        JMenuItem compute = item(Messages.getString("CO_ComputeCurrent_L"));
        waitFor(compute::isEnabled);
        SwingUtilities.invokeAndWait(compute::doClick);
        waitFor(() -> messages.getText().contains("ERROR") || messages.getText().contains("45850"));
        // the run computes on the background thread: a task given after it runs once it has ended
        waitForTasks();
        return messages.getText();
    }

    /** A specified hyetograph from a gage with no values in the run's 48 hours: the message list names the gage and its 48 missing values. */
    @Test
    void gageNotCoveringTheRunIsNamed(@TempDir Path dir) throws Exception {
        Run run = project(dir, "Hyetograph", true);
        ModelRegistry.getSeriesStore().addGage("Rain", "", GageType.PRECIP_GAGE);
        MetModelPanel panel = editorOf("Met", null);
        choose(panel, 0, PrecipMethod.SPECIFIED_AVERAGE);
        enter(panel, 0, "Rain");
        editorOf("Other", panel);
        String messages = compute(run);
        assertTrue(messages.contains("10604: 48, Rain,"), messages);
    }

    /**
     * A met model of the gridded temperature method that names no grid shows no grid in its editor
     * though the project has one; the grid picked there is the method's, which the run finds (no ERROR 24350).
     */
    @Test
    void temperatureGridNotNamedIsNotShownChosen(@TempDir Path dir) throws Exception {
        Run run = project(dir, "NoGrid", true);
        GridManager grids = ModelRegistry.getDataStore();
        grids.putGrid(new DataEntry("Air", "", GridType.TEMPERATURE, grids));
        MetModel met = Hms.hmsEngine().project().getMetProxy("Met").getModel();
        met.setTemperatureMethod(MetMethodType.GRID_TEMPERATURE);
        MetModelPanel panel = editorOf("Met", null);
        assertEquals(null, ((JComboBox<?>) find(panel, JComboBox.class, 2)).getSelectedItem());
        choose(panel, 2, "Air");
        assertEquals("Air", met.getDefaultSource().getGridName());
        String messages = compute(run);
        assertTrue(!messages.contains("24350"), messages);
    }

    /** A control specification made and left empty: the run stops before it computes and names it. */
    @Test
    void emptyControlStopsTheRun(@TempDir Path dir) throws Exception {
        String messages = compute(project(dir, "Empty", false));
        assertTrue(messages.contains("ERROR: Simulation run \"Run 1\": control specification \"Jan\" has no start and end"), messages);
    }

    /** A kinematic wave subbasin whose first plane is left unset: the run stops and names the plane's parameters. */
    @Test
    void unsetKinematicWavePlaneIsNamed(@TempDir Path dir) throws Exception {
        String messages = computeWithTransform(dir, "Planes", TransformMethod.KINEMATIC_WAVE);
        assertTrue(messages.contains("41426: S-1, Plane 1 Length"), messages);
        assertTrue(messages.contains("41426: S-1, Plane 1 Roughness"), messages);
    }

    /** A subbasin's user-specified unit hydrograph that names no table: the run stops and names the subbasin's missing table. */
    @Test
    void unitHydrographWithNoTableIsNamed(@TempDir Path dir) throws Exception {
        String messages = computeWithTransform(dir, "Tables", TransformMethod.TABULAR_TRANSFORM);
        assertTrue(messages.contains("45906: , S-1,"), messages);
    }

    /** A subbasin's Green and Ampt loss given all but its hydraulic conductivity: the run stops and names it. */
    @Test
    void greenAmptWithNoConductivityIsNamed(@TempDir Path dir) throws Exception {
        Run run = project(dir, "Infiltration", true);
        Basin basin = Hms.hmsEngine().project().getBasinProxy("Upper").acquire();
        LossParameters loss = (LossParameters) ((SubbasinElement) basin.getElement("S-1")).setLossRateMethod(LossMethodType.GREEN_AMPT);
        loss.setValue(LossParameters.PERCENT_IMPERVIOUS, 0);
        loss.setValue(LossParameters.MOISTURE_DEFICIT, 0.3);
        loss.setValue(LossParameters.WETTING_FRONT_SUCTION, 100);
        String messages = compute(run);
        assertTrue(messages.contains("41426: S-1, Hydraulic Conductivity"), messages);
    }

    /** A subbasin's simple canopy given no storage capacity: the run stops and names the subbasin (ERROR 45030). */
    @Test
    void simpleCanopyWithNoCapacityIsNamed(@TempDir Path dir) throws Exception {
        Run run = project(dir, "Canopy", true);
        Basin basin = Hms.hmsEngine().project().getBasinProxy("Upper").acquire();
        ((SubbasinElement) basin.getElement("S-1")).setCanopyMethod(GriddingMode.SIMPLE);
        String messages = compute(run);
        assertTrue(messages.contains("ERROR 45030: S-1"), messages);
    }

    /**
     * A unit hydrograph table selected in the explorer: the ordinates typed in its editor (0.6 and
     * 0.4 at 60 and 120 minutes) and applied are kept through File > Save and a reopen; S-1's
     * user-specified unit hydrograph of it convolves the hyetograph's 10 and 5 MM of excess with
     * them, scaled to hold 1 MM on 1 KM2 (1000 M3 over 3600 S).
     */
    @Test
    void unitHydrographOrdinatesTypedAreComputed(@TempDir Path dir) throws Exception {
        Run run = project(dir, "Ordinates", true);
        new DataCreateTask(ObjectType.UH_CURVES, "UH", "").execute();
        rain(10.0, 5.0);
        Basin basin = Hms.hmsEngine().project().getBasinProxy("Upper").acquire();
        ((TabularUnitHydrograph) ((SubbasinElement) basin.getElement("S-1"))
                .setTransformMethod(TransformMethod.TABULAR_TRANSFORM)).setText(TabularUnitHydrograph.TABLE, "UH");
        Container editor = PairedDataHeaderFlowTest.edit("UH");
        JTable rows = (JTable) find(editor, JTable.class, 0);
        SwingUtilities.invokeAndWait(() -> {
            String[][] typed = {{"0", "0"}, {"60", "0.6"}, {"120", "0.4"}};
            for (int r = 0; r < typed.length; r++) {
                rows.setValueAt(typed[r][0], r, 0);
                rows.setValueAt(typed[r][1], r, 1);
            }
        });
        PairedDataHeaderFlowTest.apply(editor);
        ResultsReopenFlowTest.save();
        Project project = Hms.hmsEngine().openProject(new File(Hms.hmsEngine().project().projectFileName()), new HashMap<>());
        computeSelected(project.getRunManager().getRun("Run 1"));
        Basin again = project.getBasinProxy("Upper").acquire();
        double[] expected = {10 * 0.6 / 3.6, (10 * 0.4 + 5 * 0.6) / 3.6, 5 * 0.4 / 3.6, 0.0};
        for (int period = 1; period <= expected.length; period++) {
            assertEquals(expected[period - 1], again.getElement("Outlet").getOutflow().getValue(period), 1e-9, "period " + period);
        }
    }

    /** The gage "Rain" of those depths in the run's first hours, Met's specified hyetograph chosen and entered in its editor. */
    private static void rain(double... depths) throws Exception {
        double[] rain = new double[48];
        System.arraycopy(depths, 0, rain, 0, depths.length);
        ModelRegistry.getSeriesStore().addGage("Rain", "", GageType.PRECIP_GAGE).writeArrayValues(
                new HecTime("01Jan2020", "0100"), new HecTime("03Jan2020", "0000"), 60, new HecDoubleArray(rain));
        MetModelPanel panel = editorOf("Met", null);
        choose(panel, 0, PrecipMethod.SPECIFIED_AVERAGE);
        enter(panel, 0, "Rain");
        editorOf("Other", panel);
    }

    /**
     * S-1's simple canopy given its initial storage as a Depth in the element editor's canopy tab,
     * 2 MM of a 4 MM capacity, applied and kept through File > Save and a reopen: the run starts
     * the canopy with 2 MM, so it holds 2 of the first hour's 10 MM and lets 8 MM through, with no
     * transform 8 MM on 1 KM2 over 3600 S at the outlet (the depth was not in the basin file: the
     * canopy started empty and let 6 MM through).
     */
    @Test
    void canopyInitialDepthTypedIsComputed(@TempDir Path dir) throws Exception {
        Run run = project(dir, "Depth", true);
        rain(10.0);
        SubbasinElement sub = (SubbasinElement) Hms.hmsEngine().project().getBasinProxy("Upper").acquire().getElement("S-1");
        sub.setCanopyMethod(GriddingMode.SIMPLE);
        sub.setTransformMethod(TransformMethod.TRANSFORM_NONE);
        BasinElementEditor editor = EditorFaultsFlowTest.areaEditor("Upper");
        String title = Messages.getString("ElementSubbasin_Canopy_Tab");
        SwingUtilities.invokeAndWait(() -> {
            editor.showElements(List.of("S-1"));
            ((JComboBox<?>) find((Container) EditorFaultsFlowTest.tab(editor, title), JComboBox.class, 0))
                    .setSelectedItem(BasinMethod.DEPTH.getLabel());
        });
        SwingUtilities.invokeAndWait(() -> {
            Container canopy = (Container) EditorFaultsFlowTest.tab(editor, title);
            ((JTextField) find(canopy, JTextField.class, 0)).setText("2");
            ((JTextField) find(canopy, JTextField.class, 2)).setText("4");
            editor.save();
        });
        EditorFaultsFlowTest.closeEditor(editor);
        ResultsReopenFlowTest.save();
        Project project = Hms.hmsEngine().openProject(new File(Hms.hmsEngine().project().projectFileName()), new HashMap<>());
        computeSelected(project.getRunManager().getRun(run.getName()));
        waitForTasks();
        assertEquals(8.0 / 3.6, project.getBasinProxy("Upper").acquire().getElement("Outlet").getOutflow().getValue(1), 1e-9);
    }

    /** The messages of Run 1 of a new project whose subbasin S-1 has that transform and nothing more. */
    private static String computeWithTransform(Path dir, String name, TransformMethod transform) throws Exception {
        Run run = project(dir, name, true);
        Basin basin = Hms.hmsEngine().project().getBasinProxy("Upper").acquire();
        ((SubbasinElement) basin.getElement("S-1")).setTransformMethod(transform);
        return compute(run);
    }

    /** File > Import > Gages of a CSV of three hours: the gage's one time window is those hours. */
    @Test
    void importedCsvGageHasTheSeriesWindow(@TempDir Path dir) throws Exception {
        Hms.hmsEngine().createProject("Csv", dir.resolve("p").toString(), "");
        Path csv = Files.writeString(dir.resolve("rain.csv"), "Date,Rain\n01Jan2020 01:00,1\n01Jan2020 02:00,4\n01Jan2020 03:00,2\n");
        DialogAnswers answers = DialogAnswers.start(GageType.PRECIP_GAGE, csv.toFile(), "Rain");
        SwingUtilities.invokeLater(deepItem(Hms.hmsFrame().getJMenuBar(), Messages.getString("FI_ImportGage_L"))::doClick);
        assertTrue(answers.finish());
        waitFor(() -> ModelRegistry.getSeriesStore().getGage("Rain", GageType.PRECIP_GAGE) != null
                && !ModelRegistry.getSeriesStore().getGage("Rain", GageType.PRECIP_GAGE).hasTimeWindow(
                        new HecTime("01Jan2000", "0000"), new HecTime("01Jan2000", "2400")));
        List<TimeWindow> windows = ModelRegistry.getSeriesStore().getGage("Rain", GageType.PRECIP_GAGE).getDataSourceInfo().getTimeWindows();
        assertEquals(1, windows.size());
        assertEquals(new HecTime("01Jan2020", "0100").value(), windows.get(0).getStartTime().value());
        assertEquals(new HecTime("01Jan2020", "0300").value(), windows.get(0).getEndTime().value());
    }

    /**
     * File > Import > Gages of a store file, its January block picked among the records of a
     * series of eight hours from 31 Jan 21:00: the gage's one time window is the series' hours,
     * 21:00 to 01 Feb 04:00 (it kept the new gage's 01 Jan 2000, so its editor showed empty rows).
     */
    @Test
    void importedStoreGageHasTheSeriesWindow(@TempDir Path dir) throws Exception {
        Hms.hmsEngine().createProject("Store", dir.resolve("p").toString(), "");
        TimeSeriesContainer series = new TimeSeriesContainer();
        series.values = new double[] {1, 2, 3, 4, 5, 6, 7, 8};
        series.numberValues = 8;
        series.startTime = new HecTime("31Jan2020", "2100").value();
        series.interval = 60;
        series.units = "MM";
        series.type = "PER-CUM";
        series.fullName = "/BASIN/RAIN/PRECIP-INC//1HOUR/OBS/";
        HecTimeSeries store = new HecTimeSeries();
        store.setDSSFileName(dir.resolve("rain.dss").toString());
        store.write(series);
        store.done();
        DialogAnswers answers = DialogAnswers.start(GageType.PRECIP_GAGE, dir.resolve("rain.dss").toFile(), "Rain",
                "/BASIN/RAIN/PRECIP-INC/01JAN2020/1HOUR/OBS/");
        SwingUtilities.invokeLater(deepItem(Hms.hmsFrame().getJMenuBar(), Messages.getString("FI_ImportGage_L"))::doClick);
        assertTrue(answers.finish());
        waitFor(() -> ModelRegistry.getSeriesStore().getGage("Rain", GageType.PRECIP_GAGE) != null);
        waitForTasks();
        List<TimeWindow> windows = ModelRegistry.getSeriesStore().getGage("Rain", GageType.PRECIP_GAGE).getDataSourceInfo().getTimeWindows();
        assertEquals(1, windows.size());
        assertEquals(new HecTime("31Jan2020", "2100").value(), windows.get(0).getStartTime().value());
        assertEquals(new HecTime("01Feb2020", "0400").value(), windows.get(0).getEndTime().value());
    }

    /**
     * Components > Grid Data Manager on temperature grids, New: the new-grid dialog opens on the
     * temperature type; a name typed stays when the type is changed and back; OK lists it.
     */
    @Test
    void gridManagerNewOpensTheNewGridDialog(@TempDir Path dir) throws Exception {
        Hms.hmsEngine().createProject("Grids", dir.toString(), "");
        SwingUtilities.invokeAndWait(actionItem(Hms.hmsFrame().getJMenuBar(), "GridDataManagerAction")::doClick);
        ComponentManagerDialog[] manager = new ComponentManagerDialog[1];
        waitFor(() -> (manager[0] = showing(ComponentManagerDialog.class)) != null);
        SwingUtilities.invokeAndWait(() -> ((JComboBox<?>) find(manager[0].getContentPane(), JComboBox.class, 0))
                .setSelectedItem(ObjectType.TEMP_GRIDSETS));
        SwingUtilities.invokeLater(findButton(manager[0].getContentPane(), Messages.getString("CM_Manager_New"))::doClick);
        NewGridDataDialog[] dialog = new NewGridDataDialog[1];
        waitFor(() -> (dialog[0] = showing(NewGridDataDialog.class)) != null);
        assertEquals(manager[0], dialog[0] == null ? null : dialog[0].getOwner());
        SwingUtilities.invokeAndWait(() -> {
            JComboBox<?> type = (JComboBox<?>) find(dialog[0].getContentPane(), JComboBox.class, 0);
            assertEquals(Messages.get("GDMD_Temp"), type.getSelectedItem());
            ((JTextField) find(dialog[0].getContentPane(), JTextField.class, 0)).setText("Air");
            type.setSelectedItem(Messages.get("GDMD_Precip"));
            type.setSelectedItem(Messages.get("GDMD_Temp"));
            assertEquals("Air", ((JTextField) find(dialog[0].getContentPane(), JTextField.class, 0)).getText());
            findButton(dialog[0].getContentPane(), Messages.get("NewGridData_OK")).doClick();
        });
        JList<?> list = (JList<?>) find(manager[0].getContentPane(), JList.class, 0);
        waitFor(() -> list.getModel().getSize() == 1);
        assertEquals("Air", list.getModel().getElementAt(0));
        SwingUtilities.invokeAndWait(manager[0]::dispose);
    }

    /** File > Import > Grids of an ASCII temperature grid in an SI project: its editor shows DEG C. */
    @Test
    void importedTemperatureGridOfAnSiProjectIsCelsius(@TempDir Path dir) throws Exception {
        Hms.hmsEngine().createProject("Si", dir.toString(), "").setUnitSystem(2);
        Path asc = Files.writeString(dir.resolve("Air.asc"), String.join("\n", "ncols 2", "nrows 2", "xllcorner 0",
                "yllcorner 40", "cellsize 1", "NODATA_value -9999", "10 10", "10 10", ""));
        DialogAnswers answers = DialogAnswers.start(GridType.TEMPERATURE, asc.toFile(), "Air");
        SwingUtilities.invokeLater(deepItem(Hms.hmsFrame().getJMenuBar(), Messages.getString("FI_ImportGrid_L"))::doClick);
        assertTrue(answers.finish());
        JTree components = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 0);
        waitFor(() -> rows(components).contains("Air"));
        ExplorerPane pane = (ExplorerPane) find(Hms.hmsFrame().getContentPane(), ExplorerPane.class, 0);
        SwingUtilities.invokeAndWait(() -> select(pane, "Air"));
        waitFor(() -> find((Container) pane.getBottomComponent(), UnitCombo.class, 0) != null);
        UnitCombo units = (UnitCombo) find((Container) pane.getBottomComponent(), UnitCombo.class, 0);
        assertEquals(Units.CELSIUS, units.getUnit());
    }

    /** An ASCII percolation rate grid imported into an SI project, saved and reopened: its editor shows MM/HR (it showed IN/HR). */
    @Test
    void importedPercolationGridOfAnSiProjectReopensInMmPerHour(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Si", dir.toString(), "");
        project.setUnitSystem(2);
        Path asc = Files.writeString(dir.resolve("Perc.asc"), "ncols 1\nnrows 1\nxllcorner 0\nyllcorner 40\ncellsize 1\n5\n");
        DialogAnswers answers = DialogAnswers.start(GridType.PERCOLATION_RATE, asc.toFile(), "Perc");
        SwingUtilities.invokeLater(deepItem(Hms.hmsFrame().getJMenuBar(), Messages.getString("FI_ImportGrid_L"))::doClick);
        assertTrue(answers.finish());
        JTree components = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 0);
        waitFor(() -> rows(components).contains("Perc"));
        ResultsReopenFlowTest.save();
        Hms.hmsEngine().openProject(new File(project.projectFileName()), new HashMap<>());
        waitFor(() -> rows((JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 0)).contains("Perc"));
        ExplorerPane pane = (ExplorerPane) find(Hms.hmsFrame().getContentPane(), ExplorerPane.class, 0);
        SwingUtilities.invokeAndWait(() -> select(pane, "Perc"));
        waitFor(() -> find((Container) pane.getBottomComponent(), UnitCombo.class, 0) != null);
        assertEquals("mm/h", ((UnitCombo) find((Container) pane.getBottomComponent(), UnitCombo.class, 0)).getSelectedValue());
    }

    /**
     * A new project of the met models Met and Other, shown in the explorer; Met made a frequency
     * storm in its editor, which shows again (after Other's): that editor.
     */
    private static MetModelPanel stormEditor(Path dir, String name) throws Exception {
        Project project = Hms.hmsEngine().createProject(name, dir.toString(), "");
        project.createNewMet("Met", "", false);
        project.createNewMet("Other", "", false);
        JTree components = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 0);
        waitFor(() -> rows(components).containsAll(List.of("Met", "Other")));
        choose(editorOf("Met", null), 0, PrecipMethod.FREQ_HYPOTHETICAL);
        MetModelPanel panel = editorOf("Met", editorOf("Other", null));
        waitFor(() -> find(panel, FrequencyPanel.class, 0) != null);
        return panel;
    }

    /**
     * The frequency storm editor with the user-specified depth-area reduction chosen: each ratio
     * cell of the storm's durations shows the no-table entry; applied, the storm has no table for
     * them (not one named by that entry).
     */
    @Test
    void userAreaReductionShowsTheNoTableEntry(@TempDir Path dir) throws Exception {
        MetModelPanel panel = stormEditor(dir, "Storm");
        Project project = Hms.hmsEngine().project();
        FrequencyPanel storm = (FrequencyPanel) find(panel, FrequencyPanel.class, 0);
        JTable table = (JTable) find(storm, JTable.class, 0);
        SwingUtilities.invokeAndWait(() -> ((JComboBox<?>) find(storm, JComboBox.class, 4))
                .setSelectedItem(Messages.get("Frequency_AreaReduction_User")));
        waitFor(() -> Messages.get("Frequency_ARUser_None").equals(table.getValueAt(0, 2)));
        // the one-day storm's rows: 5 minutes to 1 day
        for (int row = 0; row < 10; row++) {
            assertEquals(Messages.get("Frequency_ARUser_None"), table.getValueAt(row, 2));
        }
        editorOf("Other", panel);
        assertEquals("", ((UserDepthAreaReduction) ((FrequencyHypotheticalMethod) project.getMetProxy("Met").getModel()
                .getPrecipitation()).getDepthAreaReduction()).getTableName(5.0));
    }

    /**
     * The depth-area reduction column names tables only under the user-specified method: chosen
     * and then left for None or TP-40/49, its cells are blank, as they are in a new storm.
     */
    @Test
    void areaReductionColumnIsBlankWithoutUserTables(@TempDir Path dir) throws Exception {
        MetModelPanel panel = stormEditor(dir, "Reduction");
        FrequencyPanel storm = (FrequencyPanel) find(panel, FrequencyPanel.class, 0);
        JTable table = (JTable) find(storm, JTable.class, 0);
        JComboBox<?> reduction = (JComboBox<?>) find(storm, JComboBox.class, 4);
        assertEquals("", table.getValueAt(14, 2));
        for (String method : new String[] {"Frequency_AreaReduction_None", "Frequency_AreaReduction_TP40TP49"}) {
            SwingUtilities.invokeAndWait(() -> reduction.setSelectedItem(Messages.get("Frequency_AreaReduction_User")));
            waitFor(() -> !"".equals(table.getValueAt(0, 2)));
            SwingUtilities.invokeAndWait(() -> reduction.setSelectedItem(Messages.get(method)));
            waitFor(() -> IntStream.range(0, table.getRowCount()).allMatch(row -> "".equals(table.getValueAt(row, 2))));
            for (int row = 0; row < table.getRowCount(); row++) {
                assertEquals("", table.getValueAt(row, 2), method + " row " + row);
            }
        }
        editorOf("Other", panel);
    }

    private static <W extends Window> W showing(Class<W> kind) {
        for (Window w : Window.getWindows()) {
            if (kind.isInstance(w) && w.isShowing()) {
                return kind.cast(w);
            }
        }
        return null;
    }
}
