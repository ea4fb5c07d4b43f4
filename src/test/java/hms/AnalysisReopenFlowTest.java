package hms;

import static hms.MainWindowFlowTest.deepItem;
import static hms.MainWindowFlowTest.find;
import static hms.MainWindowFlowTest.select;
import static hms.MainWindowFlowTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.heclib.util.HecTime;
import hms.copy.ProjectSaveTask;
import hms.gui.BasinDialog;
import hms.gui.DialogAnswers;
import hms.gui.results.GlobalSummaryFrame;
import hms.gui.results.GlobalSummaryModel;
import hms.gui.results.ResultViews;
import hms.gui.results.SummaryTableFrame;
import hms.gui.results.TimeSeriesTableFrame;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.SubbasinElement;
import hms.model.basin.loss.LossParameters;
import hms.model.data.ModelRegistry;
import hms.model.deptharea.DepthAreaAnalysis;
import hms.model.element.Run;
import hms.model.ensemble.EnsembleAnalysis;
import hms.model.forecast.Forecast;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.montecarlo.MonteCarloAnalysis;
import hms.model.optimization.Trial;
import hms.model.project.ControlHandle;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Trials, depth-area analyses, forecasts and ensembles from the main window: a trial leaves the
 * user's values in the basin, and a trial or an uncertainty analysis leaves its run's results its
 * own; a trial's and an uncertainty analysis's time-series tables show their own series; after a reopen the trial's, depth-area analysis's and forecast's
 * results open from the Results menu with their stored values (a depth-area analysis's of its
 * points only, an uncertainty analysis's of its last sample), also once renamed from their popup
 * (an uncertainty analysis's samples too), which closes their open sheets unless the name is taken,
 * as deleting a trial or an uncertainty analysis does; an ensemble selected in the compute tree is the current compute, and
 * its popup Compute computes it in a compute window.
 */
class AnalysisReopenFlowTest {

    @BeforeAll
    static void start() throws Exception {
        MainWindowFlowTest.start();
    }

    @AfterAll
    static void close() throws Exception {
        MainWindowFlowTest.close();
    }

    /** The compute windows a test left go, so that the next test reads its own. */
    @AfterEach
    void closeComputeWindows() throws Exception {
        SwingUtilities.invokeAndWait(() -> Arrays.stream(Window.getWindows())
                .filter(w -> w instanceof BasinDialog).forEach(Window::dispose));
    }

    /** Saves and reopens the open project. */
    private static Project reopen(Project project) throws Exception {
        assertEquals(0, new ProjectSaveTask(Hms.hmsEngine(), false, project.getName(), project.getName()).call());
        Hms.hmsEngine().setProject(null);
        Project reopened = Hms.hmsEngine().openProject(new File(project.projectFileName()), new HashMap<>());
        MainWindowFlowTest.waitForTasks();
        return reopened;
    }

    /**
     * Selects the compute in the compute tree, waits for it to be current, selects the elements
     * given in the Components tree and opens the Results menu's item of that key.
     */
    private static GlobalSummaryModel summary(String compute, String key, String... elements) throws Exception {
        GlobalSummaryFrame frame = sheet(GlobalSummaryFrame.class, compute, key, elements);
        JDesktopPane desktop = (JDesktopPane) find(Hms.hmsFrame().getContentPane(), JDesktopPane.class, 0);
        SwingUtilities.invokeAndWait(() -> Arrays.stream(desktop.getAllFrames()).forEach(JInternalFrame::dispose));
        return frame.getTableModel();
    }

    /** The outlet's peak in the compute's Global Summary. */
    private static double outletPeak(String compute) throws Exception {
        GlobalSummaryModel summary = summary(compute, "RM_GlobalSummary_L");
        return summary.getSummary(row(summary, "Outlet")).getPeak();
    }

    /** The outlet's peak outflow in the basin. */
    private static double outflowPeak(Basin basin) {
        return Arrays.stream(basin.getElement("Outlet").getOutflow().getValues()).max().orElseThrow();
    }

    /** The peaks of the first 3 samples the Samples sheet lists. */
    private static List<Object> samplePeaks(ResultViews.UncertaintyFrame samples) {
        return List.of(samples.getTableModel().getValueAt(0, 1), samples.getTableModel().getValueAt(1, 1),
                samples.getTableModel().getValueAt(2, 1));
    }

    /** The sheet of that class that summary() opens, left open. */
    private static <T extends JInternalFrame> T sheet(Class<T> kind, String compute, String key, String... elements) throws Exception {
        JTree computes = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 1);
        waitFor(() -> MainWindowFlowTest.rows(computes).contains(compute));
        SwingUtilities.invokeAndWait(() -> select(computes.getParent(), compute));
        waitFor(() -> ModelRegistry.getCurrentCompute() != null && compute.equals(ModelRegistry.getCurrentCompute().getName()));
        for (String element : elements) {
            SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), element));
            waitFor(() -> Arrays.asList(ModelRegistry.getSelectedNames()).contains(element));
        }
        JMenuItem[] item = new JMenuItem[1];
        waitFor(() -> (item[0] = deepItem(Hms.hmsFrame().getJMenuBar(), Messages.getString(key))) != null && item[0].isEnabled());
        SwingUtilities.invokeAndWait(item[0]::doClick);
        JDesktopPane desktop = (JDesktopPane) find(Hms.hmsFrame().getContentPane(), JDesktopPane.class, 0);
        waitFor(() -> Arrays.stream(desktop.getAllFrames()).anyMatch(kind::isInstance));
        return kind.cast(Arrays.stream(desktop.getAllFrames()).filter(kind::isInstance).findFirst().orElseThrow());
    }

    /** Renames the compute from its popup item of that key, answering the new name. */
    private static void rename(String name, String newName, String key) throws Exception {
        DialogAnswers answers = DialogAnswers.start(newName);
        ExplorerEditsFlowTest.computesPopup(name, key);
        assertTrue(answers.finish());
        MainWindowFlowTest.waitForTasks();
    }

    private static int row(GlobalSummaryModel summary, String element) {
        for (int row = 0; row < summary.getRowCount(); row++) {
            if (element.equals(summary.getValueAt(row, 0))) {
                return row;
            }
        }
        throw new AssertionError(element);
    }

    /** The trial fits the rate of 4 from the user's 1, which the basin keeps; reopened, its summary shows the outflow at 4. */
    @Test
    void trialKeepsTheUsersValueAndItsSummaryAfterReopen(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Fits", dir.toString(), "");
        Basin basin = TrialComputeFlowTest.observedRun(project);
        // the outflow at the rate of 4, observed
        double observedPeak = outflowPeak(basin);
        Trial trial = fitTrial(project, basin);
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Fit"));
        JMenuItem compute = MainWindowFlowTest.item(Messages.getString("CO_ComputeCurrent_L"));
        waitFor(compute::isEnabled);
        SwingUtilities.invokeAndWait(compute::doClick);
        waitFor(trial::hasResults);
        assertEquals(4.0, trial.getParameters().get(0).getOptimizedValue(), 0.05);
        assertEquals(1.0, ((SubbasinElement) basin.getElement("S-1")).getLossComponent()
                .getValue(LossParameters.CONSTANT_RATE, Double.NaN), 1e-9);

        reopen(project);
        assertEquals(observedPeak, outletPeak("Fit"), 0.01 * observedPeak);
    }

    /** After the trial, its run computes again at the user's rate of 1: the trial's summary still shows its own outflow at 4. */
    @Test
    void trialSummaryStaysItsOwnAfterItsRunComputes(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Apart", dir.toString(), "");
        Basin basin = TrialComputeFlowTest.observedRun(project);
        double observedPeak = outflowPeak(basin);
        Trial trial = fitTrial(project, basin);
        compute("Fit", trial::hasResults);
        compute("Run 1", () -> outflowPeak(basin) > 1.1 * observedPeak);

        assertEquals(observedPeak, outletPeak("Fit"), 0.01 * observedPeak);
    }

    /** Run 1 computed at the user's rate of 1, then the trial fits 4: Run 1's summary still shows its own outflow at 1. */
    @Test
    void runSummaryStaysItsOwnAfterATrial(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Kept", dir.toString(), "");
        Basin basin = TrialComputeFlowTest.observedRun(project);
        basin.getElement("Outlet").setObservedFlowGage("Obs");
        runSummaryStaysItsOwn(project, basin, "Fit", () -> {
            Trial trial = project.getOptimizationManager().createTrial("Fit", "Run 1", "Outlet");
            trial.addParameter("S-1", LossParameters.CONSTANT_RATE, 0.0, 8.0);
            return trial::hasResults;
        });
    }

    /** Run 1 computed at the rate of 4, then an uncertainty analysis draws rates of 2 to 3: Run 1's summary still shows its own outflow. */
    @Test
    void runSummaryStaysItsOwnAfterAnUncertaintyAnalysis(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Samples", dir.toString(), "");
        Basin basin = UncertaintyEditorFlowTest.oneSubbasinRun(project).getBasin();
        runSummaryStaysItsOwn(project, basin, "Rates", () -> UncertaintyEditorFlowTest.uniformRates(project, "Rates", 3)::hasResults);
    }

    /**
     * Run 1 computed, then the analysis of that name which {@code make} sets up (it gives the
     * analysis' results test): Run 1's summary still shows its own outflow peak at the outlet.
     */
    private static void runSummaryStaysItsOwn(Project project, Basin basin, String name, Supplier<BooleanSupplier> make)
            throws Exception {
        assertEquals(0, project.getRunManager().getRun("Run 1").compute());
        double own = outflowPeak(basin);
        compute(name, make.get());

        assertEquals(own, outletPeak("Run 1"), 1e-6);
    }

    /**
     * The trial fits the rate of 4, then Run 1 computes at the user's 1: the trial's Time-Series
     * Table of S-1 shows the trial's own volume at the end, 39 (1000 m³) at the rate of 4
     * (ResultsReopenFlowTest.timeSeriesTableAfterReopenShowsTheStoredSeries).
     */
    @Test
    void trialTimeSeriesTableShowsItsOwnSeries(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Columns", dir.toString(), "");
        TrialComputeFlowTest.observedRun(project).getElement("Outlet").setObservedFlowGage("Obs");
        Trial trial = project.getOptimizationManager().createTrial("Fit", "Run 1", "Outlet");
        trial.addParameter("S-1", LossParameters.CONSTANT_RATE, 0.0, 8.0);
        compute("Fit", trial::hasResults);
        assertEquals(0, project.getRunManager().getRun("Run 1").compute());

        JTree computes = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 1);
        SwingUtilities.invokeAndWait(() -> select(computes.getParent(), "Fit"));
        waitFor(() -> ModelRegistry.getCurrentCompute() == trial);
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "S-1"));
        TimeSeriesTableFrame sheet = ResultsFlowTest.open("ElementTimeSeriesAction", TimeSeriesTableFrame.class);
        assertEquals(39.0, atEnd(sheet.getTableModel(), "FLOW-CUMULATIVE"), 0.2);
        SwingUtilities.invokeAndWait(sheet::dispose);
    }

    /**
     * The uncertainty analysis of one sample, then Run 1 at the rate of 4: the analysis's
     * Time-Series Table of S-1 shows its sample's own outflow at the end, (10 - r/2) / 1.8 m³/s at its
     * drawn rate r, and its own volume, 50 - 2.75 r (1000 m³): 5 - r/2 then 10 - r/2 mm each half hour
     * on 1 KM2, by the trapezoid as trialTimeSeriesTableShowsItsOwnSeries (it showed Run 1's 39).
     */
    @Test
    void uncertaintyTimeSeriesTableShowsItsOwnSeries(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Sampled", dir.toString(), "");
        UncertaintyEditorFlowTest.oneSubbasinRun(project);
        MonteCarloAnalysis analysis = UncertaintyEditorFlowTest.uniformRates(project, "Rates", 1);
        compute("Rates", analysis::hasResults);
        assertEquals(0, project.getRunManager().getRun("Run 1").compute());

        double rate = analysis.getSampleValues().get(0)[0];
        TimeSeriesTableFrame sheet = sheet(TimeSeriesTableFrame.class, "Rates", "RM_ElementTimeSeries_L", "S-1");
        assertEquals((10 - rate / 2) / 1.8, atEnd(sheet.getTableModel(), Messages.getString("TSTable_Outflow")), 0.01);
        assertEquals(50 - 2.75 * rate, atEnd(sheet.getTableModel(), "FLOW-CUMULATIVE"), 0.01);
        SwingUtilities.invokeAndWait(sheet::dispose);
    }

    /** The last row's value of the table's column whose heading starts so. */
    private static double atEnd(TableModel table, String heading) {
        int column = 0;
        while (!table.getColumnName(column).startsWith(heading)) {
            column++;
        }
        return Double.parseDouble((String) table.getValueAt(table.getRowCount() - 1, column));
    }

    /** A trial's, depth-area analysis's, forecast's and uncertainty analysis's popup Compute computes it in its compute window, as a run's does. */
    @Test
    void popupComputeShowsTheComputeWindow(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Popups", dir.toString(), "");
        TrialComputeFlowTest.observedRun(project).getElement("Outlet").setObservedFlowGage("Obs");
        project.getOptimizationManager().createTrial("Fit", "Run 1", "Outlet");
        project.getDepthAreaAnalysisManager().createAnalysis("DA 1");
        DepthAreaAnalysis analysis = project.getDepthAreaAnalysisManager().getAnalysis("DA 1", false);
        analysis.setRunName("Run 1");
        analysis.addElement("Outlet");
        Forecast forecast = project.getForecastManager().createForecast("Today");
        forecast.setBasinName("Upper");
        forecast.setMetName("Met");
        forecast.setTimeWindow(new HecTime("01Jan2020", "0000"), new HecTime("01Jan2020", "0100"),
                new HecTime("01Jan2020", "0300"), 30);
        project.getMonteCarloManager().createAnalysis("Spread", "Run 1", "Outlet").setTimeout(2);
        JTree computes = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 1);
        JTabbedPane tabs = (JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, computes);
        for (String[] compute : new String[][] {{"Fit", "PE2_Popup_OptTrial_Compute"},
                {"DA 1", "PE2_Popup_AnalysisDepthArea_Compute"}, {"Today", "PE2_Popup_ForecastAlt_Compute"},
                {"Spread", "PE2_Popup_UncertaintyAnalysis_Compute"}}) {
            waitFor(() -> MainWindowFlowTest.rows(computes).contains(compute[0]));
            SwingUtilities.invokeAndWait(() -> Arrays.stream(Window.getWindows())
                    .filter(w -> w instanceof BasinDialog).forEach(Window::dispose));
            SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(1));
            MainWindowFlowTest.popup(computes, compute[0], Messages.get(compute[1]));
            SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(0));
            BooleanSupplier done = () -> Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof BasinDialog
                    && w.isShowing() && find((Container) w, JLabel.class, 0) instanceof JLabel name
                    && compute[0].equals(name.getText()) && find((Container) w, JLabel.class, 1) instanceof JLabel label
                    && Messages.getString("DAD_Done").equals(label.getText()));
            waitFor(done);
            assertTrue(done.getAsBoolean(), compute[0]);
        }
    }

    /** A project whose basin Upper is a source of 10 M3/S into Outlet, with a met model, a control of 5 hours and "Run 1" of them. */
    private static Project sourceRun(Path dir, String name) throws Exception {
        Project project = Hms.hmsEngine().createProject(name, dir.toString(), "");
        project.importBasin(Files.writeString(dir.resolve("Upper.basin"), String.join(System.lineSeparator(), "Basin: Upper",
                "End:", "", "Source: In", "     Downstream: Outlet", "     Flow Method: Constant Flow", "     Constant Flow: 10",
                "End:", "", "Junction: Outlet", "End:", "")).toString(), "Upper");
        project.addMetProxy(new MetProxy(new MetModel("Met")));
        ControlHandle control = project.createNewControl("Jan", "", false);
        control.setStartTime(new HecTime("01Jan2020", "0000"));
        control.setEndTime(new HecTime("01Jan2020", "0500"));
        control.setTimeInterval(60);
        project.saveControl();
        Run run = project.getRunManager().createRun("Run 1");
        run.setBasinName("Upper");
        run.setMetName("Met");
        run.setControlName("Jan");
        return project;
    }

    /** The trial "Fit" of Run 1 at the outlet, which the gage Obs observes: it fits the subbasin's constant rate (0 to 8). */
    private static Trial fitTrial(Project project, Basin basin) {
        basin.getElement("Outlet").setObservedFlowGage("Obs");
        Trial trial = project.getOptimizationManager().createTrial("Fit", "Run 1", "Outlet");
        trial.addParameter("S-1", LossParameters.CONSTANT_RATE, 0.0, 8.0);
        return trial;
    }

    /** Selects the compute in the compute tree and computes it from Compute > Compute Current. */
    private static void compute(String name, BooleanSupplier done) throws Exception {
        JTree computes = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 1);
        waitFor(() -> MainWindowFlowTest.rows(computes).contains(name));
        SwingUtilities.invokeAndWait(() -> select(computes.getParent(), name));
        JMenuItem compute = MainWindowFlowTest.item(Messages.getString("CO_ComputeCurrent_L"));
        waitFor(() -> compute.isEnabled() && ModelRegistry.getCurrentCompute() != null
                && name.equals(ModelRegistry.getCurrentCompute().getName()));
        SwingUtilities.invokeAndWait(compute::doClick);
        waitFor(done);
    }

    /** The depth-area analysis DA 1 of Run 1 at those points, computed. */
    private static void depthArea(Project project, String... points) throws Exception {
        project.getDepthAreaAnalysisManager().createAnalysis("DA 1");
        DepthAreaAnalysis analysis = project.getDepthAreaAnalysisManager().getAnalysis("DA 1", false);
        analysis.setRunName("Run 1");
        for (String point : points) {
            analysis.addElement(point);
        }
        compute("DA 1", analysis::hasResults);
    }

    /** The depth-area analysis's Peak Flow Summary closes when the analysis is deleted from its popup (it stayed open). */
    @Test
    void depthAreaPeakFlowSummaryClosesWithItsAnalysis(@TempDir Path dir) throws Exception {
        Project project = sourceRun(dir, "Dropped");
        depthArea(project, "Outlet");
        JTree computes = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 1);
        SwingUtilities.invokeAndWait(() -> select(computes.getParent(), "DA 1"));
        JMenuItem[] item = new JMenuItem[1];
        waitFor(() -> (item[0] = deepItem(Hms.hmsFrame().getJMenuBar(), Messages.getString("RM_Daa_PeakFlowSummary_L"))) != null && item[0].isEnabled());
        SwingUtilities.invokeAndWait(item[0]::doClick);
        JDesktopPane desktop = (JDesktopPane) find(Hms.hmsFrame().getContentPane(), JDesktopPane.class, 0);
        waitFor(() -> Arrays.stream(desktop.getAllFrames()).anyMatch(f -> f instanceof GlobalSummaryFrame));
        JInternalFrame sheet = Arrays.stream(desktop.getAllFrames()).filter(f -> f instanceof GlobalSummaryFrame).findFirst().orElseThrow();
        JTabbedPane tabs = (JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, computes);
        SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(1));
        MainWindowFlowTest.answer("OK");
        MainWindowFlowTest.popup(computes, "DA 1", "PE2_Popup_AnalysisDepthArea_Delete");
        waitFor(() -> !MainWindowFlowTest.rows(computes).contains("DA 1"));
        MainWindowFlowTest.waitForTasks();
        assertTrue(sheet.isClosed(), sheet.getTitle());
    }

    /**
     * DA 1 computed (Outlet's peak 10, the source's constant flow), deleted from its popup and made
     * again of Run 1 at Outlet: selected, Results > Peak Flow Summary opens no sheet until it
     * computes (it opened on the deleted analysis's Outlet at 10, its records left in the run's store).
     */
    @Test
    void recreatedDepthAreaShowsNothingUntilComputed(@TempDir Path dir) throws Exception {
        Project project = sourceRun(dir, "Remade");
        depthArea(project, "Outlet");
        delete("DA 1", "PE2_Popup_AnalysisDepthArea_Delete");
        project.getDepthAreaAnalysisManager().createAnalysis("DA 1");
        DepthAreaAnalysis analysis = project.getDepthAreaAnalysisManager().getAnalysis("DA 1", false);
        analysis.setRunName("Run 1");
        analysis.addElement("Outlet");
        JTree computes = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 1);
        waitFor(() -> MainWindowFlowTest.rows(computes).contains("DA 1"));
        SwingUtilities.invokeAndWait(() -> select(computes.getParent(), "DA 1"));
        waitFor(() -> ModelRegistry.getCurrentCompute() == analysis);
        JMenuItem[] item = new JMenuItem[1];
        waitFor(() -> (item[0] = deepItem(Hms.hmsFrame().getJMenuBar(), Messages.getString("RM_Daa_PeakFlowSummary_L"))) != null && item[0].isEnabled());
        SwingUtilities.invokeAndWait(item[0]::doClick);
        MainWindowFlowTest.waitForTasks();
        JDesktopPane desktop = (JDesktopPane) find(Hms.hmsFrame().getContentPane(), JDesktopPane.class, 0);
        SwingUtilities.invokeAndWait(() -> { });
        assertTrue(Arrays.stream(desktop.getAllFrames()).noneMatch(f -> f instanceof GlobalSummaryFrame));
    }

    /**
     * The uncertainty analysis (rates 2 to 3) and the trial (rate 4) of Run 1 computed: Rates'
     * Global Summary stays open when its rename to the taken name Other is refused (it closed), and
     * closes when Rates is deleted from its popup, as Fit's does when Fit is deleted (both stayed open).
     */
    @Test
    void trialAndUncertaintySummariesCloseWhenDeleted(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Closing", dir.toString(), "");
        Basin basin = TrialComputeFlowTest.observedRun(project);
        compute("Fit", fitTrial(project, basin)::hasResults);
        compute("Rates", UncertaintyEditorFlowTest.uniformRates(project, "Rates", 2)::hasResults);
        UncertaintyEditorFlowTest.uniformRates(project, "Other", 2);
        GlobalSummaryFrame rates = sheet(GlobalSummaryFrame.class, "Rates", "RM_GlobalSummary_L");
        rename("Rates", "Other", "PE2_Popup_UncertaintyAnalysis_Rename");
        assertTrue(!rates.isClosed() && project.getMonteCarloManager().getAnalysis("Rates") != null, rates.getTitle());
        delete("Rates", "PE2_Popup_UncertaintyAnalysis_Delete");
        assertTrue(rates.isClosed(), rates.getTitle());
        GlobalSummaryFrame fit = sheet(GlobalSummaryFrame.class, "Fit", "RM_GlobalSummary_L");
        delete("Fit", "PE2_Popup_OptTrial_Delete");
        assertTrue(fit.isClosed(), fit.getTitle());
    }

    /**
     * DA 1 computed (Outlet's peak 10) and da 1, its twin in letter case, made of Run 1: da 1
     * deleted from its popup, DA 1 keeps its results after save and reopen (the store's catalog is
     * blind to case, so the delete took DA 1's records).
     */
    @Test
    void depthAreaKeepsResultsWhenItsCaseTwinIsDeleted(@TempDir Path dir) throws Exception {
        Project project = sourceRun(dir, "Twins");
        depthArea(project, "Outlet");
        project.getDepthAreaAnalysisManager().copyAnalysis("DA 1", "da 1");
        delete("da 1", "PE2_Popup_AnalysisDepthArea_Delete");
        assertTrue(reopen(project).getDepthAreaAnalysisManager().getAnalysis("DA 1", false).hasResults());
    }

    /** Deletes the compute from its popup item of that key, answering OK. */
    private static void delete(String name, String key) throws Exception {
        MainWindowFlowTest.answer("OK");
        ExplorerEditsFlowTest.computesPopup(name, key);
        JTree computes = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 1);
        waitFor(() -> !MainWindowFlowTest.rows(computes).contains(name));
        MainWindowFlowTest.waitForTasks();
    }

    /**
     * The uncertainty analysis of 3 samples computed: saved and reopened, its Global Summary shows
     * the outlet's peak of its last sample as before (it showed NaN), between 4.72 M3/S (rate 3: 10 mm
     * less 1.5 on 1 KM2 in 30 minutes, 8.5E3 M3 / 1800 S) and 5 (rate 2: 9E3 M3 / 1800 S).
     */
    @Test
    void uncertaintySummaryAfterReopen(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Drawn", dir.toString(), "");
        UncertaintyEditorFlowTest.oneSubbasinRun(project);
        compute("Rates", UncertaintyEditorFlowTest.uniformRates(project, "Rates", 3)::hasResults);
        double peak = outletPeak("Rates");

        reopen(project);
        assertEquals(peak, outletPeak("Rates"), 1e-6);
        assertTrue(peak > 4.7 && peak <= 5.0, String.valueOf(peak));
    }

    /**
     * The trial fits the rate of 4 and is renamed from its popup (Fit to Fitted): its open Global
     * Summary, titled Fit, closes; saved and reopened, Fitted's summary shows the outflow at 4 (it had
     * no results).
     */
    @Test
    void renamedTrialKeepsItsResultsAfterReopen(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Refits", dir.toString(), "");
        Basin basin = TrialComputeFlowTest.observedRun(project);
        // the outflow at the rate of 4, observed
        double observedPeak = outflowPeak(basin);
        compute("Fit", fitTrial(project, basin)::hasResults);
        GlobalSummaryFrame open = sheet(GlobalSummaryFrame.class, "Fit", "RM_GlobalSummary_L");
        rename("Fit", "Fitted", "PE2_Popup_OptTrial_Rename");
        assertTrue(open.isClosed(), open.getTitle());

        reopen(project);
        assertEquals(observedPeak, outletPeak("Fitted"), 0.01 * observedPeak);
    }

    /**
     * The uncertainty analysis of 3 samples computed and renamed from its popup (Rates to
     * Spread): saved and reopened, Spread's Samples sheet lists the 3 peaks Rates' listed (it had
     * no results, nor a Samples item).
     */
    @Test
    void renamedUncertaintyAnalysisKeepsItsSamplesAfterReopen(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Spreads", dir.toString(), "");
        UncertaintyEditorFlowTest.oneSubbasinRun(project);
        compute("Rates", UncertaintyEditorFlowTest.uniformRates(project, "Rates", 3)::hasResults);
        ResultViews.UncertaintyFrame before = sheet(ResultViews.UncertaintyFrame.class, "Rates", "CO_UncertaintySamples_L");
        List<Object> peaks = samplePeaks(before);
        SwingUtilities.invokeAndWait(before::dispose);
        rename("Rates", "Spread", "PE2_Popup_UncertaintyAnalysis_Rename");

        reopen(project);
        ResultViews.UncertaintyFrame samples = sheet(ResultViews.UncertaintyFrame.class, "Spread", "CO_UncertaintySamples_L");
        assertEquals(peaks, samplePeaks(samples));
        SwingUtilities.invokeAndWait(samples::dispose);
        // its last sample's stored outflow went with it (4.72 to 5 M3/S, as uncertaintySummaryAfterReopen)
        double peak = outletPeak("Spread");
        assertTrue(peak > 4.7 && peak <= 5.0, String.valueOf(peak));
    }

    /**
     * The depth-area analysis renamed from its popup (DA 1 to Wide): its open Peak Flow Summary,
     * titled DA 1, closes; saved and reopened, Wide's summary shows its point's peak of 10 (it had
     * no rows: its records kept DA 1's name).
     */
    @Test
    void renamedDepthAreaKeepsItsResultsAfterReopen(@TempDir Path dir) throws Exception {
        Project project = sourceRun(dir, "Moved");
        depthArea(project, "Outlet");
        GlobalSummaryFrame open = sheet(GlobalSummaryFrame.class, "DA 1", "RM_Daa_PeakFlowSummary_L");
        rename("DA 1", "Wide", "PE2_Popup_AnalysisDepthArea_Rename");
        assertTrue(open.isClosed(), open.getTitle());

        reopen(project);
        GlobalSummaryModel summary = summary("Wide", "RM_Daa_PeakFlowSummary_L");
        assertEquals(List.of("Outlet", "10.00"), List.of(summary.getValueAt(0, 0), summary.getValueAt(0, 1)));
    }

    /**
     * Outlet, DA 1's point, renamed Mouth from its popup: DA 1 computes, shows and saves Mouth with
     * its peak of 10, the source's constant flow (it kept Outlet: no row, and Element: Outlet saved).
     */
    @Test
    void depthAreaFollowsItsRenamedPoint(@TempDir Path dir) throws Exception {
        Project project = sourceRun(dir, "Mouths");
        project.getDepthAreaAnalysisManager().createAnalysis("DA 1");
        DepthAreaAnalysis analysis = project.getDepthAreaAnalysisManager().getAnalysis("DA 1", false);
        analysis.setRunName("Run 1");
        analysis.addElement("Outlet");
        JTree components = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 0);
        SwingUtilities.invokeAndWait(() -> ((JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, components)).setSelectedIndex(0));
        waitFor(() -> MainWindowFlowTest.rows(components).contains("Outlet"));
        DialogAnswers answers = DialogAnswers.start("Mouth");
        MainWindowFlowTest.popup(components, "Outlet", "PE1_Popup_Junction_Rename");
        assertTrue(answers.finish());
        compute("DA 1", analysis::hasResults);
        GlobalSummaryModel summary = summary("DA 1", "RM_Daa_PeakFlowSummary_L");
        assertEquals(List.of("Mouth", "10.00"), List.of(summary.getValueAt(0, 0), summary.getValueAt(0, 1)));
        assertEquals(0, new ProjectSaveTask(Hms.hmsEngine(), false, "Mouths", "Mouths").call());
        assertTrue(Files.readString(dir.resolve("Mouths.deptharea")).contains("Element: Mouth" + System.lineSeparator()));
    }

    /** Reopened, the depth-area analysis's Peak Flow Summary shows its point's peak of 10, and no row of the run's other element. */
    @Test
    void depthAreaPeakFlowSummaryOfItsPointsAfterReopen(@TempDir Path dir) throws Exception {
        Project project = sourceRun(dir, "Points");
        depthArea(project, "Outlet");

        reopen(project);
        GlobalSummaryModel summary = summary("DA 1", "RM_Daa_PeakFlowSummary_L");
        assertEquals(List.of("Outlet", "10.00"), List.of(summary.getValueAt(0, 0), summary.getValueAt(0, 1)));
        assertEquals(1, summary.getRowCount());
    }

    /** The depth-area analysis's Peak Flow Summary lists both its points while one of them is selected in the Components tree. */
    @Test
    void depthAreaPeakFlowSummaryListsEveryPoint(@TempDir Path dir) throws Exception {
        Project project = sourceRun(dir, "Every");
        depthArea(project, "In", "Outlet");
        GlobalSummaryModel summary = summary("DA 1", "RM_Daa_PeakFlowSummary_L", "Outlet");
        assertEquals(List.of("In", "Outlet"), List.of(summary.getValueAt(0, 0), summary.getValueAt(1, 0)));
    }

    /** Reopened, the forecast's Summary Table of the selected outlet shows its peak of 10. */
    @Test
    void forecastSummaryTableAfterReopen(@TempDir Path dir) throws Exception {
        Project project = sourceRun(dir, "Forecasts");
        computedForecast(project);

        reopen(project);
        assertEquals("10.00", forecastPeak("Today"));
    }

    /** A forecast renamed from its popup keeps its results: reopened, its Summary Table shows its peak of 10. */
    @Test
    void renamedForecastKeepsItsResultsAfterReopen(@TempDir Path dir) throws Exception {
        Project project = sourceRun(dir, "Renamed");
        computedForecast(project);
        JTree computes = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 1);
        JTabbedPane tabs = (JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, computes);
        SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(1));
        MainWindowFlowTest.answer("Tomorrow");
        MainWindowFlowTest.popup(computes, "Today", Messages.get("PE2_Popup_ForecastAlt_Rename"));
        waitFor(() -> project.getForecastManager().getForecast("Tomorrow") != null);
        SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(0));

        reopen(project);
        assertEquals("10.00", forecastPeak("Tomorrow"));
    }

    /** A forecast renamed from Compute > Forecast Alternative Manager keeps its results as the popup's rename does: reopened, its peak of 10. */
    @Test
    void forecastRenamedInTheManagerKeepsItsResults(@TempDir Path dir) throws Exception {
        Project project = sourceRun(dir, "Managed");
        computedForecast(project);
        SwingUtilities.invokeLater(MainWindowFlowTest.actionItem(Hms.hmsFrame().getJMenuBar(), "ForecastAlternativeManagerAction")::doClick);
        JDialog manager = MainWindowFlowTest.dialog(Messages.getString("CO_ForecastAlternativeManager_L"));
        SwingUtilities.invokeAndWait(() -> ((JList<?>) find(manager.getContentPane(), JList.class, 0)).setSelectedValue("Today", false));
        MainWindowFlowTest.answer("Tomorrow");
        SwingUtilities.invokeLater(MainWindowFlowTest.findButton(manager.getContentPane(), Messages.getString("CM_Manager_Rename"))::doClick);
        waitFor(() -> project.getForecastManager().getForecast("Today") == null);
        MainWindowFlowTest.waitForTasks();
        SwingUtilities.invokeAndWait(manager::dispose);

        reopen(project);
        assertEquals("10.00", forecastPeak("Tomorrow"));
    }

    /** The forecast Today of the source run's basin and met, computed from the compute tree. */
    private static void computedForecast(Project project) throws Exception {
        Forecast forecast = project.getForecastManager().createForecast("Today");
        forecast.setBasinName("Upper");
        forecast.setMetName("Met");
        forecast.setTimeWindow(new HecTime("01Jan2020", "0000"), new HecTime("01Jan2020", "0200"),
                new HecTime("01Jan2020", "0500"), 60);
        compute("Today", forecast::hasResults);
    }

    /** The peak in the Summary Table of the forecast of that name, selected with the outlet. */
    private static Object forecastPeak(String name) throws Exception {
        JTree computes = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 1);
        waitFor(() -> MainWindowFlowTest.rows(computes).contains(name));
        SwingUtilities.invokeAndWait(() -> select(computes.getParent(), name));
        waitFor(() -> ModelRegistry.getCurrentCompute() != null && name.equals(ModelRegistry.getCurrentCompute().getName()));
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Outlet"));
        JMenuItem[] item = new JMenuItem[1];
        waitFor(() -> (item[0] = deepItem(Hms.hmsFrame().getJMenuBar(), Messages.get("RM_For_SumTable_L"))) != null && item[0].isEnabled()
                && ModelRegistry.fieldNames() != null && ModelRegistry.fieldNames().length == 1);
        SwingUtilities.invokeAndWait(item[0]::doClick);
        JDesktopPane desktop = (JDesktopPane) find(Hms.hmsFrame().getContentPane(), JDesktopPane.class, 0);
        waitFor(() -> Arrays.stream(desktop.getAllFrames()).anyMatch(f -> f instanceof SummaryTableFrame));
        SummaryTableFrame table = (SummaryTableFrame) Arrays.stream(desktop.getAllFrames())
                .filter(f -> f instanceof SummaryTableFrame).findFirst().orElseThrow();
        Object peak = table.getTableModel().getValueAt(0, 1);
        SwingUtilities.invokeAndWait(() -> Arrays.stream(desktop.getAllFrames()).forEach(JInternalFrame::dispose));
        return peak;
    }

    /** Reopened, the forecast's first compute has no results while its steps compute (it reported its stored ones). */
    @Test
    void forecastHasNoResultsWhileItsFirstComputeRuns(@TempDir Path dir) throws Exception {
        Project project = sourceRun(dir, "Recomputes");
        project.createNewMet("Kept", "", false);
        Forecast forecast = project.getForecastManager().createForecast("Today");
        forecast.setBasinName("Upper");
        forecast.setMetName("Kept");
        forecast.setTimeWindow(new HecTime("01Jan2020", "0000"), new HecTime("01Jan2020", "0200"),
                new HecTime("31Jan2020", "0000"), 1);
        compute("Today", forecast::hasResults);

        Project reopened = reopen(project);
        Forecast again = reopened.getForecastManager().getForecast("Today");
        // held open, as the compute's
        Basin basin = reopened.getBasinProxy("Upper").acquire();
        assertTrue(again.hasResults());
        boolean[] during = new boolean[1];
        compute("Today", () -> {
            // the first step of the compute began
            for (long end = System.currentTimeMillis() + 30000; basin.getComputeTime().isEmpty()
                    && System.currentTimeMillis() < end;) {
                Thread.onSpinWait();
            }
            during[0] = again.hasResults();
            return true;
        });
        assertTrue(!during[0]);
        waitFor(again::hasResults);
        assertTrue(again.hasResults());
        reopened.getBasinProxy("Upper").release();
    }

    /** An ensemble selected in the compute tree is the current compute; its popup Compute computes it in a compute window. */
    @Test
    void ensembleIsCurrentAndComputesInItsWindow(@TempDir Path dir) throws Exception {
        Project project = sourceRun(dir, "Ensembles");
        EnsembleAnalysis analysis = project.getEnsembleAnalysisManager().createAnalysis("Members");
        analysis.addMember("Run 1");
        JTree computes = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 1);
        waitFor(() -> MainWindowFlowTest.rows(computes).contains("Members"));
        JTabbedPane tabs = (JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, computes);
        SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(1));
        MainWindowFlowTest.popup(computes, "Members", Messages.get("PE2_Popup_EnsembleAnalysis_Compute"));
        SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(0));
        assertEquals(analysis, ModelRegistry.getCurrentCompute());
        // the compute window: its name, then its status
        BooleanSupplier done = () -> Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof BasinDialog
                && w.isShowing() && find((Container) w, JLabel.class, 1) instanceof JLabel label
                && Messages.getString("DAD_Done").equals(label.getText()));
        waitFor(done);
        assertTrue(done.getAsBoolean());
        assertEquals(10.0, analysis.getMemberOutflow(1, "Outlet")[5], 1e-9);
        SwingUtilities.invokeAndWait(() -> Arrays.stream(Window.getWindows())
                .filter(w -> w instanceof BasinDialog).forEach(Window::dispose));
    }
}
