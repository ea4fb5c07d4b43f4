package hms;

import static hms.MainWindowFlowTest.actionItem;
import static hms.MainWindowFlowTest.answer;
import static hms.MainWindowFlowTest.computeSelected;
import static hms.MainWindowFlowTest.demoRun;
import static hms.MainWindowFlowTest.find;
import static hms.MainWindowFlowTest.popup;
import static hms.MainWindowFlowTest.rows;
import static hms.MainWindowFlowTest.select;
import static hms.MainWindowFlowTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.copy.ProjectSaveTask;
import hms.gui.DialogAnswers;
import hms.gui.ForecastDialog;
import hms.gui.ProgramSettingsDialog;
import hms.gui.UserPreferences;
import hms.gui.results.CalibrationSummaryFrame;
import hms.gui.results.GlobalSummaryFrame;
import hms.gui.results.ResultsFrame;
import hms.gui.results.ResultViews;
import hms.gui.results.SummaryTableFrame;
import hms.gui.results.TimeSeriesTableFrame;
import hms.map.MapFrame;
import hms.map.MapView;
import hms.model.ProgramSettings;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement4;
import hms.model.basin.Source;
import hms.model.basin.SourceInflowMethod;
import hms.model.basin.SubbasinElement;
import hms.model.basin.blend.BlendType;
import hms.model.basin.interception.CanopyParameters;
import hms.model.basin.interception.GriddingMode;
import hms.model.basin.loss.LossParameters;
import hms.model.data.DataGage;
import hms.model.data.GageType;
import hms.model.data.ModelRegistry;
import hms.model.data.SeriesKind;
import hms.model.data.TimeSeriesRecord;
import hms.model.data.distribution.DistributionType;
import hms.model.data.distribution.NormalDistributionData;
import hms.model.element.ElementType;
import hms.model.element.Run;
import hms.model.forecast.BasinBlendTarget;
import hms.model.forecast.Forecast;
import hms.model.montecarlo.MonteCarloAnalysis;
import hms.model.project.ControlHandle;
import hms.model.optimization.Trial;

import java.awt.Color;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import hec.heclib.dss.HecTimeSeries;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;

/** The Results menu's views of a computed run, as a user opens them from the main window. */
class ResultsFlowTest {

    @BeforeAll
    static void start() throws Exception {
        MainWindowFlowTest.start();
    }

    @AfterAll
    static void close() throws Exception {
        MainWindowFlowTest.close();
    }

    /** Clicks the Results item of that action and returns the sheet of that kind it opens. */
    static <T extends JInternalFrame> T open(String action, Class<T> kind) throws Exception {
        JDesktopPane desktop = (JDesktopPane) find(Hms.hmsFrame().getContentPane(), JDesktopPane.class, 0);
        SwingUtilities.invokeAndWait(enabledItem(action)::doClick);
        waitFor(() -> Arrays.stream(desktop.getAllFrames()).anyMatch(kind::isInstance));
        return kind.cast(Arrays.stream(desktop.getAllFrames()).filter(kind::isInstance).findFirst().orElseThrow());
    }

    /** The main window's menu item of that action, once it is there and enabled. */
    static JMenuItem enabledItem(String action) throws InterruptedException {
        waitFor(() -> actionItem(Hms.hmsFrame().getJMenuBar(), action) != null
                && actionItem(Hms.hmsFrame().getJMenuBar(), action).isEnabled());
        return actionItem(Hms.hmsFrame().getJMenuBar(), action);
    }

    /** An observed flow gage at the outlet of the one-subbasin run, half-hourly from the run's start. */
    static void observedFlow(SubbasinElement sub, double... values) throws Exception {
        TimeSeriesContainer series = new TimeSeriesContainer();
        series.values = values;
        series.numberValues = values.length;
        series.startTime = new HecTime("01Jan2020", "0000").value();
        series.interval = 30;
        series.units = "M3/S";
        series.type = "INST-VAL";
        DataGage gage = ModelRegistry.getGageManager().addGage("Obs", "", GageType.FLOW_GAGE);
        gage.setIntervalValue(30, false);
        gage.getSeriesFor(gage.getDataSource().getActiveVariant()).write(series);
        sub.getBasin().getElement("Outlet").setObservedFlowGage("Obs");
    }

    /**
     * Global Summary lists every element of the run's basin, although one element is selected;
     * View > Clear Selection then takes the selection off.
     */
    @Test
    void globalSummaryListsTheWholeBasin(@TempDir Path dir) throws Exception {
        Run run = demoRun(dir, "Global");
        computeSelected(run);
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Junction-1"));
        GlobalSummaryFrame sheet = open("GlobalSummaryAction", GlobalSummaryFrame.class);
        assertEquals(2, sheet.getTableModel().getRowCount());
        SwingUtilities.invokeAndWait(sheet::dispose);
        // View > Clear Selection takes the explorer's selection off
        JMenuItem clear = enabledItem("ClearSelectionAction");
        SwingUtilities.invokeAndWait(clear::doClick);
        assertEquals(0, ModelRegistry.getSelectionCount());
    }

    /**
     * A run computed, renamed from its popup and reopened with its project: its Global Summary shows
     * the peaks its store holds, and Compare Results of the outlet (so titled: it showed the bare
     * key "CompareResults_Title") still lists it.
     */
    @Test
    void resultsAfterRenameAndReopen(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Again", dir.toString(), "");
        UncertaintyEditorFlowTest.oneSubbasinRun(project);
        MainWindowFlowTest.waitForRows("Run 1");
        computeSelected(project.getRunManager().getRun("Run 1"));
        JTree computes = answeredPopup("Run 1", "PE2_Popup_Run_Rename", "Renamed");
        waitFor(() -> rows(computes).contains("Renamed"));
        assertTrue(project.getRunManager().getRun("Renamed").hasResults());
        ResultsReopenFlowTest.save();
        Hms.hmsEngine().openProject(new File(project.projectFileName()), new HashMap<>());
        waitFor(() -> rows(computes).contains("Renamed"));
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Renamed"));
        GlobalSummaryFrame summary = open("GlobalSummaryAction", GlobalSummaryFrame.class);
        assertEquals("4.44", summary.getTableModel().getValueAt(1, 1));
        SwingUtilities.invokeAndWait(summary::dispose);
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Outlet"));
        var sheet = open("CompareResultsAction", ResultViews.CompareResultsFrame.class);
        assertEquals("Compare Results for Outlet", sheet.getTitle());
        assertEquals(1, sheet.getTableModel().getRowCount());
        assertEquals("Renamed", sheet.getTableModel().getValueAt(0, 0));
        SwingUtilities.invokeAndWait(sheet::dispose);
    }

    /**
     * A computed run renamed from its popup in letter case only (Run 1 to RUN 1), saved and reopened:
     * its Global Summary still shows the outlet peak, (20 - 4) MM/H over 1 KM2 = 4.44 M3/S (the rename
     * deleted the records it had just moved, the store's catalog being blind to case).
     */
    @Test
    void runRenamedInCaseKeepsItsResults(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Case", dir.toString(), "");
        UncertaintyEditorFlowTest.oneSubbasinRun(project);
        MainWindowFlowTest.waitForRows("Run 1");
        computeSelected(project.getRunManager().getRun("Run 1"));
        JTree computes = answeredPopup("Run 1", "PE2_Popup_Run_Rename", "RUN 1");
        waitFor(() -> rows(computes).contains("RUN 1"));
        ResultsReopenFlowTest.save();
        Hms.hmsEngine().openProject(new File(project.projectFileName()), new HashMap<>());
        waitFor(() -> rows(computes).contains("RUN 1"));
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "RUN 1"));
        GlobalSummaryFrame summary = open("GlobalSummaryAction", GlobalSummaryFrame.class);
        assertEquals("4.44", summary.getTableModel().getValueAt(1, 1));
        SwingUtilities.invokeAndWait(summary::dispose);
        MainWindowFlowTest.waitForTasks();
    }

    /**
     * Two runs of one basin computed one after the other: the first run's calibration summary and
     * time-series table still show its own outflow fit and cumulative volume, not the second's.
     */
    @Test
    void twoRunsOfOneBasinKeepTheirOwnSheets(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Both", dir.toString(), "");
        SubbasinElement sub = UncertaintyEditorFlowTest.oneSubbasinRun(project);
        observedFlow(sub, 0, 0.5, 1, 1, 0.5, 0.2, 0);
        Run second = project.getRunManager().createRun("Run 2");
        second.setBasinName("Upper");
        second.setMetName("Met");
        second.setControlName("Jan");
        computeSelected(project.getRunManager().getRun("Run 1"));
        sub.getLossComponent().setValue(LossParameters.CONSTANT_RATE, 1.0);
        computeSelected(second);
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Run 1"));
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Outlet"));
        CalibrationSummaryFrame calibration = calibrationSummary();
        TableModel fit = ((JTable) find(calibration.getContentPane(), JTable.class, 0)).getModel();
        // Run 1's outflow 0, 1.67, then 4.44 to the end, against the observed 0, 0.5, 1, 1, 0.5, 0.2, 0
        assertEquals(100.0 * (1 - (1.67 + 5 * 4.44) / 3.2), Double.parseDouble(String.valueOf(fit.getValueAt(0, 3))), 1.0);
        SwingUtilities.invokeAndWait(calibration::dispose);
        var table = open("ElementTimeSeriesAction", TimeSeriesTableFrame.class);
        int last = table.getTableModel().getRowCount() - 1;
        assertEquals("39.00", table.getTableModel().getValueAt(last, 3));
        SwingUtilities.invokeAndWait(table::dispose);
    }

    /**
     * Results > Global Summary of Run 2, never computed, after Run 1 of the same basin computed
     * (outlet peak 4.44): it lists no element (it listed Run 1's 4.44 under Run 2's name); the
     * outlet's Summary Table and Time-Series Table have no rows, its Element Graph no curve (they
     * showed Run 1's 4.44).
     */
    @Test
    void resultsOfARunNeverComputedShowNothing(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Never", dir.toString(), "");
        UncertaintyEditorFlowTest.oneSubbasinRun(project);
        Run second = project.getRunManager().createRun("Run 2");
        second.setBasinName("Upper");
        second.setMetName("Met");
        second.setControlName("Jan");
        computeSelected(project.getRunManager().getRun("Run 1"));
        MainWindowFlowTest.waitForRows("Run 2");
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Run 2"));
        GlobalSummaryFrame summary = open("GlobalSummaryAction", GlobalSummaryFrame.class);
        assertEquals(0, summary.getTableModel().getRowCount());
        SwingUtilities.invokeAndWait(summary::dispose);
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Outlet"));
        var sheet = open("ElementSummaryAction", SummaryTableFrame.class);
        assertEquals(0, sheet.getTableModel().getRowCount());
        SwingUtilities.invokeAndWait(sheet::dispose);
        var table = open("ElementTimeSeriesAction", TimeSeriesTableFrame.class);
        assertEquals(0, table.getTableModel().getRowCount());
        SwingUtilities.invokeAndWait(table::dispose);
        SwingUtilities.invokeAndWait(enabledItem("ElementGraphAction")::doClick);
        ResultsFrame[] graph = new ResultsFrame[1];
        waitFor(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w.isVisible()
                && w instanceof ResultsFrame f && (graph[0] = f) != null));
        assertEquals(0, graph[0].getGraphPanel().getGraph().getPlotObjects().size());
        SwingUtilities.invokeAndWait(graph[0]::dispose);
    }

    /**
     * The outlet's Time-Series Table and Element Graph stay open while Run 1 computes again with a
     * constant loss of 1 mm/h in place of 4: the graph's outflow peaks at 9.5 mm a half hour on
     * 1 km² (5.28 m³/s), and the table's FLOW-CUMULATIVE ends at 47.25 (1000 m³: 0, 2.5, then
     * 5.28 m³/s, by the trapezoid over 1800 s steps).
     */
    @Test
    void graphAndTableFollowARecompute(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Follow", dir.toString(), "");
        SubbasinElement sub = UncertaintyEditorFlowTest.oneSubbasinRun(project);
        Run run = project.getRunManager().getRun("Run 1");
        computeSelected(run);
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Outlet"));
        var table = open("ElementTimeSeriesAction", TimeSeriesTableFrame.class);
        SwingUtilities.invokeAndWait(enabledItem("ElementGraphAction")::doClick);
        ResultsFrame[] graph = new ResultsFrame[1];
        waitFor(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w.isVisible()
                && w instanceof ResultsFrame f && (graph[0] = f) != null));
        sub.getLossComponent().setValue(LossParameters.CONSTANT_RATE, 1.0);
        SwingUtilities.invokeAndWait(MainWindowFlowTest.item(Messages.getString("CO_ComputeCurrent_L"))::doClick);
        double[] peak = new double[1];
        waitFor(() -> "47.25".equals(table.getTableModel().getValueAt(6, 3)) && (peak[0] = Arrays.stream(
                graph[0].getGraphPanel().getGraph().getPlotObjects().get(0).data._timeSeries.values).max().orElse(0)) > 5);
        assertEquals("47.25", table.getTableModel().getValueAt(6, 3));
        assertEquals(9.5 * 1000 / 1800, peak[0], 1e-6);
        SwingUtilities.invokeAndWait(table::dispose);
        SwingUtilities.invokeAndWait(graph[0]::dispose);
    }

    /** A forecast's summary table shows its own peak after a run of the same basin computed other flows. */
    @Test
    void forecastSummaryShowsItsOwnResults(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Ahead", dir.toString(), "");
        SubbasinElement sub = computedForecast(project);
        sub.getLossComponent().setValue(LossParameters.CONSTANT_RATE, 1.0);
        computeSelected(project.getRunManager().getRun("Run 1"));
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Fc"));
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Outlet"));
        var sheet = open("SummaryTableAction", SummaryTableFrame.class);
        assertEquals("4.44", sheet.getTableModel().getValueAt(0, 1));
        SwingUtilities.invokeAndWait(sheet::dispose);
    }

    /** The one-subbasin run's basin and met model in forecast "Fc", computed over 01Jan2020 00:00-03:00. */
    static SubbasinElement computedForecast(Project project) throws Exception {
        SubbasinElement sub = UncertaintyEditorFlowTest.oneSubbasinRun(project);
        Forecast forecast = project.getForecastManager().createForecast("Fc");
        forecast.setBasinName("Upper");
        forecast.setMetName("Met");
        forecast.setTimeWindow(new HecTime("01Jan2020", "0000"), new HecTime("01Jan2020", "0200"),
                new HecTime("01Jan2020", "0300"), 30);
        assertEquals(0, forecast.compute());
        return sub;
    }

    /**
     * A forecast's Summary Table left open follows its next Compute Current: with the constant loss
     * set from 4 to 1 mm/h the outlet peaks at 5.28 (9.5 mm a half hour on 1 km²; it stayed at 4.44).
     */
    @Test
    void forecastSummaryFollowsTheNextCompute(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Next", dir.toString(), "");
        SubbasinElement sub = computedForecast(project);
        MainWindowFlowTest.waitForRows("Fc");
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Fc"));
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Outlet"));
        var sheet = open("SummaryTableAction", SummaryTableFrame.class);
        sub.getLossComponent().setValue(LossParameters.CONSTANT_RATE, 1.0);
        SwingUtilities.invokeAndWait(MainWindowFlowTest.item(Messages.getString("CO_ComputeCurrent_L"))::doClick);
        waitFor(() -> "5.28".equals(sheet.getTableModel().getValueAt(0, 1)));
        assertEquals("5.28", sheet.getTableModel().getValueAt(0, 1));
        SwingUtilities.invokeAndWait(sheet::dispose);
    }

    /**
     * A computed trial and uncertainty analysis keep their results through a save and reopen:
     * Results > Global Summary of the trial shows the optimised value, Compute > Uncertainty
     * Samples each sample's peak.
     */
    @Test
    void trialAndUncertaintyResultsAfterReopen(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Kept", dir.toString(), "");
        SubbasinElement sub = UncertaintyEditorFlowTest.oneSubbasinRun(project);
        observedFlow(sub, 0, 0.5, 1, 1, 0.5, 0.2, 0);
        Trial trial = project.getOptimizationManager().createTrial("Fit", "Run 1", "Outlet");
        trial.addParameter("S-1", LossParameters.CONSTANT_RATE, 0.0, 8.0);
        // not computed yet: its Global Summary shows nothing, and fails in no way
        JTree computes = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 1);
        waitFor(() -> rows(computes).contains("Fit"));
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Fit"));
        SwingUtilities.invokeAndWait(enabledItem("GlobalSummaryAction")::doClick);
        assertEquals(0, trial.compute());
        MonteCarloAnalysis analysis = project.getMonteCarloManager().createAnalysis("Spread", "Run 1", "Outlet");
        analysis.setTimeout(3);
        var normal = (NormalDistributionData) analysis.addParameter("S-1",
                LossParameters.CONSTANT_RATE, DistributionType.NORMAL).getDistribution();
        normal.setMean(new HecDouble(4.0));
        normal.setStandardDeviation(new HecDouble(0.5));
        assertEquals(0, analysis.compute());
        ResultsReopenFlowTest.save();
        Hms.hmsEngine().openProject(new File(project.projectFileName()), new HashMap<>());
        waitFor(() -> rows(computes).containsAll(List.of("Fit", "Spread")));
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Fit"));
        GlobalSummaryFrame summary = open("GlobalSummaryAction", GlobalSummaryFrame.class);
        assertEquals(trial.getParameters().get(0).getOptimizedValue(),
                Double.parseDouble(String.valueOf(summary.getTrialModel().getValueAt(0, summary.getTrialModel().getColumnCount() - 1))), 1e-3);
        SwingUtilities.invokeAndWait(summary::dispose);
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Spread"));
        var samples = open("UncertaintySamplesAction", ResultViews.UncertaintyFrame.class);
        assertEquals(3, samples.getTableModel().getRowCount());
        SwingUtilities.invokeAndWait(samples::dispose);
    }

    /**
     * The run's output controls (Results tab) leave out the subbasin's loss; the compute then writes
     * its precipitation, excess and baseflow to the run's store, and the time-series table shows them
     * beside the outflow; the outlet's FLOW-CUMULATIVE is the volume its outflow carried.
     */
    @Test
    void outputControlsSelectTheSeriesWrittenAndShown(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Series", dir.toString(), "");
        UncertaintyEditorFlowTest.oneSubbasinRun(project);
        Run run = project.getRunManager().getRun("Run 1");
        ResultsUnitsFlowTest.outputControl("S-1", SeriesKind.PRECIP_LOSS, 0, Boolean.FALSE);
        computeSelected(run);
        List<String> stored = Arrays.stream(run.storedPathnames()).map(String::toUpperCase).toList();
        for (String part : new String[] {"PRECIP-INC", "PRECIP-EXCESS", "FLOW-BASE"}) {
            assertTrue(stored.stream().anyMatch(p -> p.contains("/S-1/" + part + "/")), part + " " + stored);
        }
        assertTrue(stored.stream().noneMatch(p -> p.contains("/PRECIP-LOSS/")), stored.toString());

        BasinElement4 outlet = project.getBasin("Upper").getElement("Outlet");
        TimeSeriesRecord flow = outlet.getOutflow();
        double volume = 0;
        for (int i = 1; i < flow.size(); i++) {
            volume += 0.5 * (flow.getValue(i - 1) + flow.getValue(i)) * 1800 / 1000.0;
        }
        HecTimeSeries read = new HecTimeSeries();
        read.setDSSFileName(run.getStoreFile());
        read.setPathname(stored.stream().filter(p -> p.contains("/OUTLET/FLOW-CUMULATIVE/")).findFirst().orElseThrow());
        TimeSeriesContainer cumulative = new TimeSeriesContainer();
        read.read(cumulative, true);
        assertTrue(volume > 0);
        assertEquals(volume, cumulative.values[cumulative.numberValues - 1], 1e-6);

        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "S-1"));
        var sheet = open("ElementTimeSeriesAction", TimeSeriesTableFrame.class);
        List<String> headers = new ArrayList<>();
        for (int c = 0; c < sheet.getTableModel().getColumnCount(); c++) {
            headers.add(sheet.getTableModel().getColumnName(c).split(" ")[0]);
        }
        assertTrue(headers.containsAll(List.of("PRECIP-INC", "PRECIP-EXCESS", "FLOW-BASE")), headers.toString());
        assertTrue(!headers.contains("PRECIP-LOSS"), headers.toString());
        assertEquals("10.00", sheet.getTableModel().getValueAt(1, headers.indexOf("PRECIP-INC")));
        SwingUtilities.invokeAndWait(sheet::dispose);
    }

    /**
     * A simple canopy of 4 MM, empty at the start, under 10 MM each half hour: the subbasin's
     * precipitation (PRECIP-INC) is the 10 MM of rain, not the 10 - 4 = 6 MM that falls through.
     */
    @Test
    void precipitationOfASubbasinUnderACanopyIsTheRain(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Canopy", dir.toString(), "");
        SubbasinElement sub = UncertaintyEditorFlowTest.oneSubbasinRun(project);
        ((CanopyParameters) sub.setCanopyMethod(GriddingMode.SIMPLE)).setText(CanopyParameters.STORAGE_CAPACITY, "4");
        computeSelected(project.getRunManager().getRun("Run 1"));
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "S-1"));
        var sheet = open("ElementTimeSeriesAction", TimeSeriesTableFrame.class);
        List<String> headers = new ArrayList<>();
        for (int c = 0; c < sheet.getTableModel().getColumnCount(); c++) {
            headers.add(sheet.getTableModel().getColumnName(c).split(" ")[0]);
        }
        assertEquals("10.00", sheet.getTableModel().getValueAt(1, headers.indexOf("PRECIP-INC")));
        SwingUtilities.invokeAndWait(sheet::dispose);
    }

    /** View > Flow on the basin's map draws the arrow from Junction-1 to Outlet, and takes it off again. */
    @Test
    void viewFlowDrawsFlowArrows(@TempDir Path dir) throws Exception {
        demoRun(dir, "Arrows");
        Basin basin = Hms.hmsEngine().project().getBasin("Upper");
        basin.getElement("Junction-1").getModel().setPosition(0, 1000);
        basin.getElement("Outlet").getModel().setPosition(1000, 0);
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Upper"));
        JMenuItem map = actionItem(Hms.hmsFrame().getJMenuBar(), "ViewMapAction");
        waitFor(map::isEnabled);
        SwingUtilities.invokeAndWait(map::doClick);
        JMenuItem flow = MainWindowFlowTest.item("VM_Flow_L");
        waitFor(flow::isEnabled);
        MapView view = (MapView) find(Hms.hmsFrame().getContentPane(), MapView.class, 0);
        int before = arrowPixels(view);
        SwingUtilities.invokeAndWait(flow::doClick);
        waitFor(() -> basin.getDisplayProperties().isShowFlow());
        int shown = arrowPixels(view);
        SwingUtilities.invokeAndWait(flow::doClick);
        assertTrue(shown > before + 20, before + " " + shown);
        assertEquals(before, arrowPixels(view));
        SwingUtilities.invokeAndWait(((JInternalFrame) SwingUtilities.getAncestorOfClass(JInternalFrame.class, view))::dispose);
    }

    /** The pixels of the map drawn in the flow arrows' colour. */
    private static int arrowPixels(JComponent view) throws Exception {
        BufferedImage image = new BufferedImage(view.getWidth(), view.getHeight(),
                BufferedImage.TYPE_INT_RGB);
        SwingUtilities.invokeAndWait(() -> view.paint(image.getGraphics()));
        int count = 0;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                count += image.getRGB(x, y) == Color.DARK_GRAY.getRGB() ? 1 : 0;
            }
        }
        return count;
    }

    /**
     * Results > Spatial Animation, Spatial Results and Spatial Statistics are enabled for a computed
     * run whose spatial results file is there: after a reopen, with no map open, and after the map
     * the animation opened is closed.
     */
    @Test
    void spatialItemsFollowTheSpatialResultsFile(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Spatial", dir.toString(), "");
        UncertaintyEditorFlowTest.oneSubbasinRun(project);
        Run run = project.getRunManager().getRun("Run 1");
        computeSelected(run);
        assertTrue(new File(run.getOutput(null).getSpatialResultsFile(false)).isFile());
        ResultsReopenFlowTest.save();
        Hms.hmsEngine().openProject(new File(project.projectFileName()), new HashMap<>());
        JTree computes = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 1);
        waitFor(() -> rows(computes).contains("Run 1"));
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Run 1"));
        JDesktopPane desktop = (JDesktopPane) find(Hms.hmsFrame().getContentPane(), JDesktopPane.class, 0);
        MapFrame map = open("SpatialAnimationAction", MapFrame.class);
        SwingUtilities.invokeAndWait(map::dispose);
        SwingUtilities.invokeAndWait(() -> { });
        for (String action : new String[] {"SpatialResultsAction", "SpatialAnimationAction", "SpatialStatisticsAction"}) {
            assertTrue(enabledItem(action).isEnabled(), action);
        }
        assertTrue(Arrays.stream(desktop.getAllFrames()).noneMatch(MapFrame.class::isInstance));
        UserPreferences.getInstance().setSpatialResultsToolbarShown(false);
    }


    /**
     * A forecast blends the outlet with its observed 7 M3/S up to the forecast time (01:00), then
     * tapers linearly to the computed 4.44 at the end: 01:30 is 4.44 + 2.56 * 3/4 = 6.36. Run 1 of
     * the same basin computed afterwards does not blend: its outlet starts from 0.
     */
    @Test
    void runAfterABlendedForecastDoesNotBlend(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Blended", dir.toString(), "");
        assertEquals(0, blendedForecast(project).compute());
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Fc"));
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Outlet"));
        var table = open("TimeSeriesTableAction", TimeSeriesTableFrame.class);
        assertEquals("6.36", table.getTableModel().getValueAt(3, 2));
        SwingUtilities.invokeAndWait(table::dispose);

        computeSelected(project.getRunManager().getRun("Run 1"));
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Outlet"));
        table = open("ElementTimeSeriesAction", TimeSeriesTableFrame.class);
        assertEquals("0.00", table.getTableModel().getValueAt(0, 2));
        SwingUtilities.invokeAndWait(table::dispose);
    }

    /**
     * The forecast's blended outlet renamed Mouth from its popup: the forecast blends Mouth, 6.36 at
     * 01:30 as above (it blended nothing, 4.44), and Save writes Blend: Mouth (it wrote Outlet).
     */
    @Test
    void forecastBlendsItsRenamedElement(@TempDir Path dir) throws Exception {
        Forecast forecast = blendedForecast(Hms.hmsEngine().createProject("Reblended", dir.toString(), ""));
        JTree components = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 0);
        SwingUtilities.invokeAndWait(() -> ((JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, components)).setSelectedIndex(0));
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Outlet"));
        answer("Mouth");
        popup(components, "Outlet", "PE1_Popup_Junction_Rename");
        waitFor(() -> rows(components).contains("Mouth"));
        assertEquals(0, forecast.compute());
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Fc"));
        var table = open("TimeSeriesTableAction", TimeSeriesTableFrame.class);
        assertEquals("6.36", table.getTableModel().getValueAt(3, 2));
        SwingUtilities.invokeAndWait(table::dispose);
        assertEquals(0, new ProjectSaveTask(Hms.hmsEngine(), false, "Reblended", "Reblended").call());
        assertTrue(Files.readString(dir.resolve("Reblended.forecast")).contains("Blend: Mouth" + System.lineSeparator()));
    }

    /**
     * The forecast's subbasin S-1 observing the gage at 7, tapered from 01:00 to 03:00: its outflow at
     * 01:30 is 4.44 + (7 - 4.44) x 3/4, 6.36; its baseflow at 00:00, with no baseflow method, is 0
     * (it showed the blended 7).
     */
    @Test
    void forecastBlendsASubbasin(@TempDir Path dir) throws Exception {
        Forecast forecast = blendedForecast(Hms.hmsEngine().createProject("SubBlend", dir.toString(), ""));
        Hms.hmsEngine().project().getBasinProxy("Upper").acquire().getElement("S-1").setObservedFlowGage("Obs");
        forecast.getBlendTarget("Outlet").setEnabled(false);
        BasinBlendTarget taper = forecast.addBlendTarget("S-1");
        taper.setBlendMethod(BlendType.LINEAR_TAPER_BLEND);
        taper.setEnabled(true);
        assertEquals(0, forecast.compute());
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Fc"));
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "S-1"));
        var table = open("TimeSeriesTableAction", TimeSeriesTableFrame.class);
        List<String> heads = new ArrayList<>();
        for (int c = 0; c < table.getTableModel().getColumnCount(); c++) {
            heads.add(table.getTableModel().getColumnName(c));
        }
        assertEquals("6.36", table.getTableModel().getValueAt(3, heads.indexOf("Outflow (M3/S)")));
        assertEquals("0.00", table.getTableModel().getValueAt(0, heads.indexOf("FLOW-BASE (M3/S)")));
        SwingUtilities.invokeAndWait(table::dispose);
    }

    /** The forecast Fc of the one-subbasin run, its outlet observed at 7, tapered from its forecast time 01:00 to its end 03:00. */
    private static Forecast blendedForecast(Project project) throws Exception {
        SubbasinElement sub = UncertaintyEditorFlowTest.oneSubbasinRun(project);
        observedFlow(sub, 7, 7, 7, 7, 7, 7, 7);
        Forecast forecast = project.getForecastManager().createForecast("Fc");
        forecast.setBasinName("Upper");
        forecast.setMetName("Met");
        forecast.setTimeWindow(new HecTime("01Jan2020", "0000"), new HecTime("01Jan2020", "0100"),
                new HecTime("01Jan2020", "0300"), 30);
        BasinBlendTarget taper = forecast.addBlendTarget("Outlet");
        taper.setBlendMethod(BlendType.LINEAR_TAPER_BLEND);
        taper.setEnabled(true);
        return forecast;
    }

    /**
     * The outlet's Time-Series Table of a run and of a forecast with an observed flow gage shows
     * the observed flow and the residual, computed less observed: at 01:00 the outflow, 8 mm a half
     * hour on 1 km² (4.44 m³/s), less the observed 1, 3.44; at 02:30 less 0.2, 4.24.
     */
    @Test
    void timeSeriesTablesShowObservedAndResidualFlow(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Residual", dir.toString(), "");
        SubbasinElement sub = UncertaintyEditorFlowTest.oneSubbasinRun(project);
        observedFlow(sub, 0, 0.5, 1, 1, 0.5, 0.2, 0);
        computeSelected(project.getRunManager().getRun("Run 1"));
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Outlet"));
        var table = open("ElementTimeSeriesAction", TimeSeriesTableFrame.class);
        List<String> heads = new ArrayList<>();
        for (int c = 0; c < table.getTableModel().getColumnCount(); c++) {
            heads.add(table.getTableModel().getColumnName(c));
        }
        assertEquals("1.00", table.getTableModel().getValueAt(2, heads.indexOf("OBSERVED-FLOW (M3/S)")));
        assertEquals("3.44", table.getTableModel().getValueAt(2, heads.indexOf("RESIDUAL-FLOW (M3/S)")));
        SwingUtilities.invokeAndWait(table::dispose);

        Forecast forecast = project.getForecastManager().createForecast("Fc");
        forecast.setBasinName("Upper");
        forecast.setMetName("Met");
        forecast.setTimeWindow(new HecTime("01Jan2020", "0000"), new HecTime("01Jan2020", "0100"),
                new HecTime("01Jan2020", "0300"), 30);
        assertEquals(0, forecast.compute());
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Fc"));
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Outlet"));
        table = open("TimeSeriesTableAction", TimeSeriesTableFrame.class);
        assertEquals("4.24", table.getTableModel().getValueAt(5, heads.indexOf("RESIDUAL-FLOW (M3/S)")));
        SwingUtilities.invokeAndWait(table::dispose);
    }

    /**
     * The subbasin S-1 observing the outlet's gage gets its residual too, in the table and the
     * run's store: at 01:00 its outflow 4.44 (as the outlet's above) less the observed 1, 3.44.
     */
    @Test
    void subbasinWithAFlowGageHasAResidual(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("SubResidual", dir.toString(), "");
        SubbasinElement sub = UncertaintyEditorFlowTest.oneSubbasinRun(project);
        observedFlow(sub, 0, 0.5, 1, 1, 0.5, 0.2, 0);
        sub.setObservedFlowGage("Obs");
        Run run = project.getRunManager().getRun("Run 1");
        computeSelected(run);
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "S-1"));
        var table = open("ElementTimeSeriesAction", TimeSeriesTableFrame.class);
        List<String> heads = new ArrayList<>();
        for (int c = 0; c < table.getTableModel().getColumnCount(); c++) {
            heads.add(table.getTableModel().getColumnName(c));
        }
        assertEquals("3.44", table.getTableModel().getValueAt(2, heads.indexOf("RESIDUAL-FLOW (M3/S)")));
        SwingUtilities.invokeAndWait(table::dispose);
        assertTrue(Arrays.stream(run.storedPathnames()).anyMatch(p -> p.contains("/S-1/RESIDUAL-FLOW/")));
    }

    /**
     * A source and a sink observing the outlet's gage get their residual too: at 01:00 the
     * source's constant 2 less the observed 1, 1.00; the sink below the outlet, 2 + 4.44 - 1, 5.44.
     */
    @Test
    void sourceAndSinkWithAFlowGageHaveAResidual(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("KindResidual", dir.toString(), "");
        SubbasinElement sub = UncertaintyEditorFlowTest.oneSubbasinRun(project);
        Basin basin = sub.getBasin();
        Source spring = (Source) basin.createElement("Spring", ElementType.SOURCE);
        spring.setInflowMethod(SourceInflowMethod.CONSTANT_FLOW);
        spring.setConstantFlow(2.0);
        basin.createElement("End", ElementType.SINK);
        for (String[] link : new String[][] {{"Spring", "Outlet"}, {"Outlet", "End"}}) {
            assertEquals(0, basin.connect(link[0], link[1], true));
        }
        observedFlow(sub, 0, 0.5, 1, 1, 0.5, 0.2, 0);
        Run run = project.getRunManager().getRun("Run 1");
        Map<String, String> residuals = Map.of("Spring", "1.00", "End", "5.44");
        residuals.keySet().forEach(name -> basin.getElement(name).setObservedFlowGage("Obs"));
        computeSelected(run);
        for (String name : residuals.keySet()) {
            SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), name));
            var table = open("ElementTimeSeriesAction", TimeSeriesTableFrame.class);
            int column = 0;
            while (!table.getTableModel().getColumnName(column).equals("RESIDUAL-FLOW (M3/S)")) {
                column++;
            }
            assertEquals(residuals.get(name), table.getTableModel().getValueAt(2, column), name);
            SwingUtilities.invokeAndWait(table::dispose);
            assertTrue(Arrays.stream(run.storedPathnames()).anyMatch(p -> p.contains("/" + name.toUpperCase() + "/RESIDUAL-FLOW/")), name);
        }
    }

    /** Results > Calibration Summary of the element selected: its window once shown. */
    private static CalibrationSummaryFrame calibrationSummary() throws Exception {
        SwingUtilities.invokeAndWait(enabledItem("CalibrationAidsAction")::doClick);
        CalibrationSummaryFrame[] calibration = new CalibrationSummaryFrame[1];
        waitFor(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w.isVisible()
                && w instanceof CalibrationSummaryFrame f && (calibration[0] = f) != null));
        return calibration[0];
    }

    /**
     * The outlet's outflow recorded hourly (Output Controls) against a half-hourly observed flow
     * 0, 9, 4, 9, 4, 9, 4: the calibration summary pairs each hour's 0, 40/9, 40/9, 40/9 with the
     * observed 0, 4, 4, 4 at those hours (not 0, 9, 4, 9 by position): Nash-Sutcliffe
     * 1 - 3 (4/9)² / 12 = 0.951, percent bias 100 (12 - 40/3) / 12 = -11.11.
     */
    @Test
    void calibrationSummaryPairsAnHourlyOutflowWithTheObservedFlowAtItsHours(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Hourly", dir.toString(), "");
        observedFlow(UncertaintyEditorFlowTest.oneSubbasinRun(project), 0, 9, 4, 9, 4, 9, 4);
        ResultsUnitsFlowTest.outputControl("Outlet", SeriesKind.OUTFLOW, 3, Messages.getString("Control_1hr"));
        computeSelected(project.getRunManager().getRun("Run 1"));
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Outlet"));
        CalibrationSummaryFrame calibration = calibrationSummary();
        TableModel fit = ((JTable) find(calibration.getContentPane(), JTable.class, 0)).getModel();
        assertEquals("0.951", fit.getValueAt(0, 2));
        assertEquals("-11.11", fit.getValueAt(0, 3));
        SwingUtilities.invokeAndWait(calibration::dispose);
    }

    /**
     * Run 1 computed (half-hourly outflow 0, 5/3, 40/9 x 5), then Run 2 (hourly, to 06:00) stops at 04:00, past its
     * precipitation: Run 1's calibration summary reads the observed 0, 1, 2, 3, 2, 1, 0.5 at its own half hours, not
     * Run 2's hourly read: Nash-Sutcliffe 1 - 41.90 / 6.357 = -5.592, percent bias 100 (9.5 - 215/9) / 9.5 = -151.46.
     */
    @Test
    void calibrationSummaryReadsTheObservedFlowOverItsOwnRun(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Two", dir.toString(), "");
        observedFlow(UncertaintyEditorFlowTest.oneSubbasinRun(project), 0, 1, 2, 3, 2, 1, 0.5);
        ControlHandle control = project.createNewControl("Long", "", false);
        control.setStartTime(new HecTime("01Jan2020", "0000"));
        control.setEndTime(new HecTime("01Jan2020", "0600"));
        control.setTimeInterval(60);
        project.saveControl();
        Run two = project.getRunManager().createRun("Run 2");
        two.setBasinName("Upper");
        two.setMetName("Met");
        two.setControlName("Long");
        computeSelected(project.getRunManager().getRun("Run 1"));
        computeSelected(two);
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Run 1"));
        waitFor(() -> ModelRegistry.getCurrentCompute() != null && "Run 1".equals(ModelRegistry.getCurrentCompute().getName()));
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Outlet"));
        CalibrationSummaryFrame calibration = calibrationSummary();
        TableModel fit = ((JTable) find(calibration.getContentPane(), JTable.class, 0)).getModel();
        assertEquals("-5.592", fit.getValueAt(0, 2));
        assertEquals("-151.46", fit.getValueAt(0, 3));
        SwingUtilities.invokeAndWait(calibration::dispose);
    }

    /**
     * Tools > Program Settings: the Time-Series Table shows as many decimals as set there (3: 1.000, not 1.00), as do
     * the Global Summary and the element's Summary Table.
     */
    @Test
    void resultTablesShowTheDecimalsOfTheProgramSettings(@TempDir Path dir) throws Exception {
        ProgramSettings settings = Hms.hmsEngine().programSettings();
        int decimals = settings.getDecimals();
        try {
            Project project = Hms.hmsEngine().createProject("Decimals", dir.toString(), "");
            observedFlow(UncertaintyEditorFlowTest.oneSubbasinRun(project), 0, 0.5, 1, 1, 0.5, 0.2, 0);
            computeSelected(project.getRunManager().getRun("Run 1"));
            SwingUtilities.invokeAndWait(MainWindowFlowTest.item(Messages.getString("TM_Settings_L"))::doClick);
            waitFor(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof ProgramSettingsDialog && w.isShowing()));
            Window dialog = Arrays.stream(Window.getWindows()).filter(w -> w instanceof ProgramSettingsDialog && w.isShowing()).findFirst().orElseThrow();
            SwingUtilities.invokeAndWait(() -> {
                ((JSpinner) find((Container) dialog, JSpinner.class, 0)).setValue(3);
                for (int i = 0; find((Container) dialog, JButton.class, i) instanceof JButton b; i++) {
                    if (Messages.getString("Global_OK").equals(b.getText())) {
                        b.doClick();
                    }
                }
            });
            waitFor(() -> settings.getDecimals() == 3);
            SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Outlet"));
            TimeSeriesTableFrame table = open("ElementTimeSeriesAction", TimeSeriesTableFrame.class);
            int observed = 2;
            while (!table.getTableModel().getColumnName(observed).startsWith("OBSERVED-FLOW")) {
                observed++;
            }
            assertEquals("1.000", table.getTableModel().getValueAt(2, observed));
            SwingUtilities.invokeAndWait(table::dispose);
            // the summaries too: peak and volume with 3 decimals
            GlobalSummaryFrame global = open("GlobalSummaryAction", GlobalSummaryFrame.class);
            assertTrue(String.valueOf(global.getTableModel().getValueAt(0, 1)).matches("\\d+\\.\\d{3}"));
            assertTrue(String.valueOf(global.getTableModel().getValueAt(0, 3)).matches("\\d+\\.\\d{3}"));
            SwingUtilities.invokeAndWait(global::dispose);
            SummaryTableFrame summary = open("ElementSummaryAction", SummaryTableFrame.class);
            assertTrue(String.valueOf(summary.getTableModel().getValueAt(0, 1)).matches("\\d+\\.\\d{3}"));
            SwingUtilities.invokeAndWait(summary::dispose);
        } finally {
            settings.setDecimals(decimals);
        }
    }

    /**
     * The outlet's Summary Table and the Global Summary of Run 1 close when Run 1 is renamed from
     * its popup (a copy under the new name takes its place): they stayed open as "Summary Results
     * for Outlet (Run 1)", following a run no longer in the project.
     */
    @Test
    void resultSheetsOfARenamedRunClose(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Retitled", dir.toString(), "");
        UncertaintyEditorFlowTest.oneSubbasinRun(project);
        MainWindowFlowTest.waitForRows("Run 1");
        computeSelected(project.getRunManager().getRun("Run 1"));
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Outlet"));
        var sheet = open("ElementSummaryAction", SummaryTableFrame.class);
        GlobalSummaryFrame global = open("GlobalSummaryAction", GlobalSummaryFrame.class);
        JTree computes = answeredPopup("Run 1", "PE2_Popup_Run_Rename", "Renamed");
        waitFor(() -> rows(computes).contains("Renamed"));
        MainWindowFlowTest.waitForTasks();
        assertTrue(sheet.isClosed(), sheet.getTitle());
        assertTrue(global.isClosed(), global.getTitle());
    }

    /** The outlet's Element Graph of Run 1 closes when Run 1 is deleted from its popup (it stayed open, its plot titled "Run 1: Outlet"). */
    @Test
    void graphOfADeletedRunCloses(@TempDir Path dir) throws Exception {
        UncertaintyEditorFlowTest.oneSubbasinRun(Hms.hmsEngine().createProject("Ungraphed", dir.toString(), ""));
        MainWindowFlowTest.waitForRows("Run 1");
        computeSelected(Hms.hmsEngine().project().getRunManager().getRun("Run 1"));
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Outlet"));
        SwingUtilities.invokeAndWait(enabledItem("ElementGraphAction")::doClick);
        ResultsFrame[] graph = new ResultsFrame[1];
        waitFor(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w.isVisible()
                && w instanceof ResultsFrame f && (graph[0] = f) != null));
        JTree computes = answeredPopup("Run 1", "PE2_Popup_Run_Delete", "OK");
        waitFor(() -> !rows(computes).contains("Run 1"));
        MainWindowFlowTest.waitForTasks();
        assertTrue(!graph[0].isDisplayable(), graph[0].getTitle());
    }

    /**
     * The outlet's Calibration Summary of Run 1 (percent bias 100 (1 - (1.67 + 5 x 4.44) / 3.2) =
     * -646.53 against the observed 0, 0.5, 1, 1, 0.5, 0.2, 0) closes when Run 1 is deleted from its
     * popup (it stayed open with the deleted run's fit).
     */
    @Test
    void calibrationSummaryOfADeletedRunCloses(@TempDir Path dir) throws Exception {
        observedFlow(UncertaintyEditorFlowTest.oneSubbasinRun(Hms.hmsEngine().createProject("Uncalibrated", dir.toString(), "")),
                0, 0.5, 1, 1, 0.5, 0.2, 0);
        MainWindowFlowTest.waitForRows("Run 1");
        computeSelected(Hms.hmsEngine().project().getRunManager().getRun("Run 1"));
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Outlet"));
        CalibrationSummaryFrame calibration = calibrationSummary();
        assertEquals("-646.53", ((JTable) find(calibration.getContentPane(), JTable.class, 0)).getModel().getValueAt(0, 3));
        JTree computes = answeredPopup("Run 1", "PE2_Popup_Run_Delete", "OK");
        waitFor(() -> !rows(computes).contains("Run 1"));
        MainWindowFlowTest.waitForTasks();
        waitFor(() -> !calibration.isDisplayable());
        assertTrue(!calibration.isDisplayable(), calibration.getTitle());
    }

    /**
     * S-1 of computed Run 1 renamed S-9 from its popup: the Results tab lists S-9, whose Element
     * Summary opens on a double click at the peak 4.44 (8 mm a half hour on 1 km²); the tab kept
     * S-1, whose summary failed with an IllegalArgumentException.
     */
    @Test
    void resultsTabFollowsARenamedElement(@TempDir Path dir) throws Exception {
        JTree results = resultsAfterPopup(dir, "Retabbed", "S-9", "PE1_Popup_Subbasin_Rename");
        waitFor(() -> rows(results).contains("S-9"));
        MainWindowFlowTest.doubleClick(results, "S-9, " + Messages.getString("RM_ElementSummary_L") + "]");
        JDesktopPane desktop = (JDesktopPane) find(Hms.hmsFrame().getContentPane(), JDesktopPane.class, 0);
        waitFor(() -> Arrays.stream(desktop.getAllFrames()).anyMatch(SummaryTableFrame.class::isInstance));
        SummaryTableFrame sheet = (SummaryTableFrame) Arrays.stream(desktop.getAllFrames())
                .filter(SummaryTableFrame.class::isInstance).findFirst().orElseThrow();
        assertEquals("4.44", sheet.getTableModel().getValueAt(0, 1));
        SwingUtilities.invokeAndWait(sheet::dispose);
    }

    /**
     * S-1 of computed Run 1 renamed S-9, then Run 2, a copy with a constant loss of 1 mm/h in place
     * of 4, computed: Run 1's Global Summary lists its outlet alone, at 4.44 (8 mm a half hour on
     * 1 km²), its store holding no S-9 (it listed S-9 at Run 2's 5.28).
     */
    @Test
    void runsSheetsOfARenamedElementShowNoOtherCompute(@TempDir Path dir) throws Exception {
        JTree results = resultsAfterPopup(dir, "Others", "S-9", "PE1_Popup_Subbasin_Rename");
        waitFor(() -> rows(results).contains("S-9"));
        Project project = Hms.hmsEngine().project();
        ((SubbasinElement) project.getBasin("Upper").getElement("S-9")).getLossComponent().setValue(LossParameters.CONSTANT_RATE, 1.0);
        computeSelected(project.getRunManager().copyRun("Run 1", "Run 2"));
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Run 1"));
        GlobalSummaryFrame summary = open("GlobalSummaryAction", GlobalSummaryFrame.class);
        assertEquals(List.of(1, "Outlet", "4.44"), List.of(summary.getTableModel().getRowCount(),
                summary.getTableModel().getValueAt(0, 0), summary.getTableModel().getValueAt(0, 1)));
        SwingUtilities.invokeAndWait(summary::dispose);
    }

    /**
     * S-1 of computed Run 1 (basin S-1 → Outlet) deleted from its popup: the Results tab lists the
     * run's one element left, Outlet; it kept S-1, whose summary failed with an IllegalArgumentException.
     */
    @Test
    void resultsTabDropsADeletedElement(@TempDir Path dir) throws Exception {
        JTree results = resultsAfterPopup(dir, "Untabbed", "OK", "PE1_Popup_Subbasin_Delete");
        waitFor(() -> !rows(results).contains("S-1"));
        assertEquals(List.of("Outlet"), rows(results).stream().filter(r -> r.equals("S-1") || r.equals("Outlet")).toList());
    }

    /** Run 1 of the one-subbasin project computed, then S-1's popup item of that key answered so: the Results tab. */
    private static JTree resultsAfterPopup(Path dir, String name, String reply, String key) throws Exception {
        Project project = Hms.hmsEngine().createProject(name, dir.toString(), "");
        UncertaintyEditorFlowTest.oneSubbasinRun(project);
        MainWindowFlowTest.waitForRows("Run 1");
        computeSelected(project.getRunManager().getRun("Run 1"));
        JTree components = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 0);
        SwingUtilities.invokeAndWait(() -> ((JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, components)).setSelectedIndex(0));
        answer(reply);
        popup(components, "S-1", key);
        return (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 2);
    }

    /**
     * Run 1 computed (outlet peak 4.44: 8 mm a half hour on 1 km²), deleted from its popup and made
     * again of the same basin, met and control: selected, Results > Global Summary lists no element
     * until it computes (it listed the deleted run's outlet at 4.44, its records left in the project's store),
     * and Results > Spatial Animation is disabled (the deleted run's spatial results file enabled it).
     */
    @Test
    void recreatedRunShowsNothingUntilComputed(@TempDir Path dir) throws Exception {
        UncertaintyEditorFlowTest.oneSubbasinRun(Hms.hmsEngine().createProject("Remade", dir.toString(), ""));
        MainWindowFlowTest.waitForRows("Run 1");
        Run old = Hms.hmsEngine().project().getRunManager().getRun("Run 1");
        computeSelected(old);
        JTree computes = answeredPopup("Run 1", "PE2_Popup_Run_Delete", "OK");
        waitFor(() -> !rows(computes).contains("Run 1"));
        MainWindowFlowTest.waitForTasks();
        Run run = Hms.hmsEngine().project().getRunManager().createRun("Run 1");
        run.setBasinName(old.getBasinName());
        run.setMetName(old.getMetName());
        run.setControlName(old.getControlName());
        waitFor(() -> rows(computes).contains("Run 1"));
        SwingUtilities.invokeAndWait(() -> select(computes.getParent(), "Run 1"));
        waitFor(() -> ModelRegistry.getCurrentCompute() == run);
        GlobalSummaryFrame summary = open("GlobalSummaryAction", GlobalSummaryFrame.class);
        assertEquals(0, summary.getTableModel().getRowCount());
        SwingUtilities.invokeAndWait(summary::dispose);
        assertTrue(!actionItem(Hms.hmsFrame().getJMenuBar(), "SpatialAnimationAction").isEnabled());
    }

    /**
     * Forecast Fc computed, deleted from its popup and made again of the same basin, met and window:
     * selected, Results > Spatial Animation is disabled until it computes (the deleted forecast's
     * spatial results file enabled it), and Results > Summary Table of its outlet opens no sheet (it
     * showed the deleted forecast's peak of 4.44, its records left in the project's store).
     */
    @Test
    void recreatedForecastHasNoSpatialResults(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Reforecast", dir.toString(), "");
        computedForecast(project);
        JTree computes = answeredPopup("Fc", "PE2_Popup_ForecastAlt_Delete", "OK");
        waitFor(() -> !rows(computes).contains("Fc"));
        Forecast forecast = project.getForecastManager().createForecast("Fc");
        showsNoResults(forecast);
    }

    /**
     * Forecast fc made beside computed Fc and deleted from its popup, the project saved and reopened:
     * Fc's Summary Table of its outlet peaks at 4.44, 8 mm a half hour on 1 km2 (the delete took Fc's
     * records, the store's catalog being blind to case, and Fc showed no results).
     */
    @Test
    void forecastDeletedInOtherCaseLeavesItsTwinsResults(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Twins", dir.toString(), "");
        computedForecast(project);
        project.getForecastManager().createForecast("fc");
        MainWindowFlowTest.waitForRows("fc");
        JTree computes = answeredPopup("fc", "PE2_Popup_ForecastAlt_Delete", "OK");
        waitFor(() -> !rows(computes).contains("fc"));
        MainWindowFlowTest.waitForTasks();
        ResultsReopenFlowTest.save();
        Hms.hmsEngine().openProject(new File(project.projectFileName()), new HashMap<>());
        MainWindowFlowTest.waitForRows("Fc");
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Fc"));
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Outlet"));
        var sheet = open("SummaryTableAction", SummaryTableFrame.class);
        assertEquals("4.44", sheet.getTableModel().getValueAt(0, 1));
        SwingUtilities.invokeAndWait(sheet::dispose);
    }

    /**
     * Compute > Create Forecast under the name of computed forecast Fc, given the same basin, met and
     * window: Results > Spatial Animation is disabled and Results > Summary Table of its outlet opens
     * no sheet until it computes (the replaced forecast's records and file showed its peak of 4.44).
     */
    @Test
    void forecastCreatedInPlaceOfOneHasNoResults(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Replaced", dir.toString(), "");
        computedForecast(project);
        Forecast old = project.getForecastManager().getForecast("Fc");
        DialogAnswers named = DialogAnswers.start("Fc");
        SwingUtilities.invokeLater(actionItem(Hms.hmsFrame().getJMenuBar(), "CreateForecastAlternativeAction")::doClick);
        assertTrue(named.finish());
        MainWindowFlowTest.waitLong(() -> project.getForecastManager().getForecast("Fc") != old && project.getForecastManager().getForecast("Fc") != null
                && Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof ForecastDialog && w.isShowing()));
        Forecast forecast = project.getForecastManager().getForecast("Fc");
        SwingUtilities.invokeAndWait(() -> Arrays.stream(Window.getWindows()).filter(ForecastDialog.class::isInstance).forEach(Window::dispose));
        showsNoResults(forecast);
    }

    /**
     * Forecast Fc given the basin, met and window of computedForecast and selected: Results > Spatial
     * Animation is disabled and Results > Summary Table of its outlet opens no sheet.
     */
    private static void showsNoResults(Forecast forecast) throws Exception {
        forecast.setBasinName("Upper");
        forecast.setMetName("Met");
        forecast.setTimeWindow(new HecTime("01Jan2020", "0000"), new HecTime("01Jan2020", "0200"),
                new HecTime("01Jan2020", "0300"), 30);
        MainWindowFlowTest.waitForRows("Fc");
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Fc"));
        waitFor(() -> ModelRegistry.getCurrentCompute() == forecast);
        MainWindowFlowTest.waitForTasks();
        assertTrue(!actionItem(Hms.hmsFrame().getJMenuBar(), "SpatialAnimationAction").isEnabled());
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Outlet"));
        SwingUtilities.invokeAndWait(enabledItem("SummaryTableAction")::doClick);
        JDesktopPane desktop = (JDesktopPane) find(Hms.hmsFrame().getContentPane(), JDesktopPane.class, 0);
        assertTrue(Arrays.stream(desktop.getAllFrames()).noneMatch(SummaryTableFrame.class::isInstance));
    }

    /**
     * Tools > Reports > Standard Report of Run 1, computed before Run 2 of the same basin with a
     * constant loss of 1 mm/h in place of 4: the outlet peaks at Run 1's 4.44 (8 mm a half hour on
     * 1 km²), not Run 2's 5.28.
     */
    @Test
    void standardReportShowsTheCurrentRunsOwnPeaks(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Reported", dir.toString(), "");
        SubbasinElement sub = UncertaintyEditorFlowTest.oneSubbasinRun(project);
        Run second = project.getRunManager().copyRun("Run 1", "Run 2");
        computeSelected(project.getRunManager().getRun("Run 1"));
        sub.getLossComponent().setValue(LossParameters.CONSTANT_RATE, 1.0);
        computeSelected(second);
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Run 1"));
        JMenuItem[] standard = new JMenuItem[1];
        SwingUtilities.invokeAndWait(() -> standard[0] = MainWindowFlowTest.deepItem(Hms.hmsFrame().getJMenuBar(), "TM_Reports_Standard_L"));
        SwingUtilities.invokeAndWait(standard[0]::doClick);
        JDialog report = MainWindowFlowTest.dialog("TM_Reports_Standard_L");
        String text = ((javax.swing.JTextArea) find(report.getContentPane(), javax.swing.JTextArea.class, 0)).getText();
        SwingUtilities.invokeAndWait(report::dispose);
        assertTrue(text.lines().anyMatch(l -> l.startsWith("Outlet") && l.contains("Peak Discharge 4.44 M3/S")), text);
    }

    /**
     * Results > Compare Results of the outlet, opened on Run 1 (outlet peak 4.44), stays open while
     * Run 2, a copy with a constant loss of 1 mm/h in place of 4, computes: it lists Run 2 too, at
     * 5.28 (9.5 mm a half hour on 1 km²; it stayed at Run 1's one row), and heads the peak and the
     * volume with their units as the Global Summary does.
     */
    @Test
    void compareResultsFollowsAnotherRunsCompute(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Compared", dir.toString(), "");
        SubbasinElement sub = UncertaintyEditorFlowTest.oneSubbasinRun(project);
        Run second = project.getRunManager().copyRun("Run 1", "Run 2");
        computeSelected(project.getRunManager().getRun("Run 1"));
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Outlet"));
        var sheet = open("CompareResultsAction", ResultViews.CompareResultsFrame.class);
        sub.getLossComponent().setValue(LossParameters.CONSTANT_RATE, 1.0);
        computeSelected(second);
        waitFor(() -> sheet.getTableModel().getRowCount() == 2);
        assertEquals(List.of("Run 2", "5.28", "Peak Discharge (M3/S)", "Volume (1000 M3)"), List.of(sheet.getTableModel().getValueAt(1, 0),
                sheet.getTableModel().getValueAt(1, 1), sheet.getTableModel().getColumnName(1), sheet.getTableModel().getColumnName(3)));
        SwingUtilities.invokeAndWait(sheet::dispose);
    }

    /**
     * Compare Results of the outlet after Run 1 of an SI basin (peak 4.44 M3/S) and Run 2 of a U.S.
     * basin without losses (10 MM a half hour on 1 MI2: 0.01 M x 2589988 M2 / 1800 S = 14.389 M3/S
     * = 508.14 CFS from 00:30 to 03:00; 5.5 x 1800 S x 14.389 = 142.45 1000 M3 = 115.49 AC-FT): Run
     * 2's row is in the heading's M3/S and 1000 M3 (it showed 508.14 and 115.49).
     */
    @Test
    void compareResultsShowsEachRunInTheHeadingsUnits(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Units", dir.toString(), "");
        UncertaintyEditorFlowTest.oneSubbasinRun(project);
        project.importBasin(Files.writeString(dir.resolve("us.txt"), String.join(System.lineSeparator(),
                "Basin: Lower", "     Unit System: 1", "End:", "", "Subbasin: S-1", "     Area: 1",
                "     Downstream: Outlet", "End:", "", "Junction: Outlet", "End:", "")).toString(), "Lower");
        Run second = project.getRunManager().copyRun("Run 1", "Run 2");
        second.setBasinName("Lower");
        computeSelected(project.getRunManager().getRun("Run 1"));
        computeSelected(second);
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Outlet"));
        var sheet = open("CompareResultsAction", ResultViews.CompareResultsFrame.class);
        TableModel rows = sheet.getTableModel();
        assertEquals(List.of("Peak Discharge (M3/S)", "4.44", "14.39", "Volume (1000 M3)", "142.45"), List.of(rows.getColumnName(1),
                rows.getValueAt(0, 1), rows.getValueAt(1, 1), rows.getColumnName(3), rows.getValueAt(1, 3)));
        SwingUtilities.invokeAndWait(sheet::dispose);
    }

    /** Compare Results of the outlet, open before Run 2 was made, lists Run 2 once it computes (it stayed at Run 1's row). */
    @Test
    void compareResultsListsARunMadeAfterItOpened(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Later", dir.toString(), "");
        UncertaintyEditorFlowTest.oneSubbasinRun(project);
        computeSelected(project.getRunManager().getRun("Run 1"));
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Outlet"));
        var sheet = open("CompareResultsAction", ResultViews.CompareResultsFrame.class);
        computeSelected(project.getRunManager().copyRun("Run 1", "Run 2"));
        waitFor(() -> sheet.getTableModel().getRowCount() == 2);
        assertEquals("4.44", sheet.getTableModel().getValueAt(1, 1));
        SwingUtilities.invokeAndWait(sheet::dispose);
    }

    /**
     * Run 1 computed to 03:00, then again with its control ending at 01:30: Compare Results of the
     * outlet shows the volume of 0, 1.67, 4.44, 4.44 M3/S by half hours, 1.5 + 5.5 + 8 = 15.00
     * 1000 M3, as the Global Summary does (it showed the earlier compute's 39.00: the store kept its later values).
     */
    @Test
    void compareResultsShowsTheLastComputesWindow(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Shorter", dir.toString(), "");
        UncertaintyEditorFlowTest.oneSubbasinRun(project);
        Run run = project.getRunManager().getRun("Run 1");
        computeSelected(run);
        project.openControl("Jan");
        project.control().setEndTime(new HecTime("01Jan2020", "0130"));
        project.saveControl();
        computeSelected(run);
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Outlet"));
        var sheet = open("CompareResultsAction", ResultViews.CompareResultsFrame.class);
        assertEquals("15.00", sheet.getTableModel().getValueAt(0, 3));
        SwingUtilities.invokeAndWait(sheet::dispose);
    }

    /** A forecast's Summary Table closes when the forecast is deleted from its popup (it stayed open). */
    @Test
    void summaryOfADeletedForecastCloses(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Gone", dir.toString(), "");
        computedForecast(project);
        MainWindowFlowTest.waitForRows("Fc");
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Fc"));
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Outlet"));
        var sheet = open("SummaryTableAction", SummaryTableFrame.class);
        JTree computes = answeredPopup("Fc", "PE2_Popup_ForecastAlt_Delete", "OK");
        waitFor(() -> !rows(computes).contains("Fc"));
        MainWindowFlowTest.waitForTasks();
        assertTrue(sheet.isClosed(), sheet.getTitle());
    }

    /** A frequency analysis's Global Summary closes when the analysis is deleted from its popup (it stayed open). */
    @Test
    void summaryOfADeletedFrequencyAnalysisCloses(@TempDir Path dir) throws Exception {
        Run run = MainWindowFlowTest.demoRun(dir, "Infrequent");
        Hms.hmsEngine().project().getFrequencyAnalysisManager().createAnalysis("Curve").addOrdinate(run.getName(), 1.0);
        MainWindowFlowTest.waitForRows("Curve");
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Curve"));
        var sheet = open("GlobalSummaryAction", ResultViews.FrequencyCurveFrame.class);
        JTree computes = answeredPopup("Curve", "PE2_Popup_FrequencyAnalysis_Delete", "OK");
        waitFor(() -> !rows(computes).contains("Curve"));
        MainWindowFlowTest.waitForTasks();
        assertTrue(sheet.isClosed(), sheet.getTitle());
    }

    /** The compute tree shown, its popup item of that key taken on the row, the question it asks answered. */
    private static JTree answeredPopup(String row, String key, String reply) throws Exception {
        JTree computes = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 1);
        JTabbedPane tabs = (JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, computes);
        SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(1));
        answer(reply);
        popup(computes, row, key);
        return computes;
    }
}
