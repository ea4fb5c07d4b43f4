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

import hms.model.Project;
import hms.model.element.Run;

import java.nio.file.Path;
import java.util.Arrays;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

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

    /**
     * Global Summary lists every element of the run's basin, although one element is selected;
     * View > Clear Selection then takes the selection off.
     */
    @Test
    void globalSummaryListsTheWholeBasin(@TempDir Path dir) throws Exception {
        Run run = demoRun(dir, "Global");
        computeSelected(run);
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Junction-1"));
        hms.gui.results.GlobalSummaryFrame sheet = open("GlobalSummaryAction", hms.gui.results.GlobalSummaryFrame.class);
        assertEquals(2, sheet.getTableModel().getRowCount());
        SwingUtilities.invokeAndWait(sheet::dispose);
        // View > Clear Selection takes the explorer's selection off
        JMenuItem clear = enabledItem("ClearSelectionAction");
        SwingUtilities.invokeAndWait(clear::doClick);
        assertEquals(0, hms.model.data.ModelRegistry.getSelectionCount());
    }

    /**
     * A run computed, renamed from its popup and reopened with its project: its Global Summary shows
     * the peaks its store holds, and Compare Results still lists it.
     */
    @Test
    void resultsAfterRenameAndReopen(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Again", dir.toString(), "");
        UncertaintyEditorFlowTest.oneSubbasinRun(project);
        Thread.sleep(500);
        computeSelected(project.getRunManager().getRun("Run 1"));
        JTree computes = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 1);
        javax.swing.JTabbedPane tabs = (javax.swing.JTabbedPane) SwingUtilities.getAncestorOfClass(javax.swing.JTabbedPane.class, computes);
        SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(1));
        answer("Renamed");
        popup(computes, "Run 1", "PE2_Popup_Run_Rename");
        waitFor(() -> rows(computes).contains("Renamed"));
        assertTrue(project.getRunManager().getRun("Renamed").hasResults());
        SwingUtilities.invokeAndWait(actionItem(Hms.hmsFrame().getJMenuBar(), "SaveProjectAction")::doClick);
        Thread.sleep(1000);
        Hms.hmsEngine().openProject(new java.io.File(project.projectFileName()), new java.util.HashMap<>());
        waitFor(() -> rows(computes).contains("Renamed"));
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Renamed"));
        hms.gui.results.GlobalSummaryFrame summary = open("GlobalSummaryAction", hms.gui.results.GlobalSummaryFrame.class);
        assertEquals("4.44", summary.getTableModel().getValueAt(1, 1));
        SwingUtilities.invokeAndWait(summary::dispose);
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Outlet"));
        var sheet = open("CompareResultsAction", hms.gui.results.ResultViews.CompareResultsFrame.class);
        assertEquals(1, sheet.getTableModel().getRowCount());
        assertEquals("Renamed", sheet.getTableModel().getValueAt(0, 0));
        SwingUtilities.invokeAndWait(sheet::dispose);
    }

    /**
     * Two runs of one basin computed one after the other: the first run's calibration summary and
     * time-series table still show its own outflow fit and cumulative volume, not the second's.
     */
    @Test
    void twoRunsOfOneBasinKeepTheirOwnSheets(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Both", dir.toString(), "");
        hms.model.basin.SubbasinElement sub = UncertaintyEditorFlowTest.oneSubbasinRun(project);
        hms.model.data.DataGage gage = hms.model.data.ModelRegistry.getGageManager().addGage("Obs", "", hms.model.data.GageType.FLOW_GAGE);
        gage.setIntervalValue(30, false);
        hec.io.TimeSeriesContainer series = new hec.io.TimeSeriesContainer();
        series.values = new double[] {0, 0.5, 1, 1, 0.5, 0.2, 0};
        series.numberValues = series.values.length;
        series.startTime = new hec.heclib.util.HecTime("01Jan2020", "0000").value();
        series.interval = 30;
        series.units = "M3/S";
        series.type = "INST-VAL";
        gage.getSeriesFor(gage.getDataSource().getActiveVariant()).write(series);
        sub.getBasin().getElement("Outlet").setObservedFlowGage("Obs");
        Run second = project.getRunManager().createRun("Run 2");
        second.setBasinName("Upper");
        second.setMetName("Met");
        second.setControlName("Jan");
        computeSelected(project.getRunManager().getRun("Run 1"));
        sub.getLossComponent().setValue(hms.model.basin.loss.LossParameters.CONSTANT_RATE, 1.0);
        computeSelected(second);
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Run 1"));
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Outlet"));
        SwingUtilities.invokeAndWait(enabledItem("CalibrationAidsAction")::doClick);
        hms.gui.results.CalibrationSummaryFrame[] calibration = new hms.gui.results.CalibrationSummaryFrame[1];
        waitFor(() -> Arrays.stream(java.awt.Window.getWindows()).anyMatch(w -> w.isVisible()
                && w instanceof hms.gui.results.CalibrationSummaryFrame f && (calibration[0] = f) != null));
        javax.swing.table.TableModel fit = ((javax.swing.JTable) find(calibration[0].getContentPane(), javax.swing.JTable.class, 0)).getModel();
        // Run 1's outflow 0, 1.67, then 4.44 to the end, against the observed 0, 0.5, 1, 1, 0.5, 0.2, 0
        assertEquals(100.0 * ((1.67 + 5 * 4.44) / 3.2 - 1), Double.parseDouble(String.valueOf(fit.getValueAt(0, 3))), 1.0);
        SwingUtilities.invokeAndWait(calibration[0]::dispose);
        var table = open("ElementTimeSeriesAction", hms.gui.results.TimeSeriesTableFrame.class);
        int last = table.getTableModel().getRowCount() - 1;
        assertEquals("39.00", table.getTableModel().getValueAt(last, 3));
        SwingUtilities.invokeAndWait(table::dispose);
    }

    /** A forecast's summary table shows its own peak after a run of the same basin computed other flows. */
    @Test
    void forecastSummaryShowsItsOwnResults(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Ahead", dir.toString(), "");
        hms.model.basin.SubbasinElement sub = UncertaintyEditorFlowTest.oneSubbasinRun(project);
        hms.model.forecast.Forecast forecast = project.getForecastManager().createForecast("Fc");
        forecast.setBasinName("Upper");
        forecast.setMetName("Met");
        forecast.setTimeWindow(new hec.heclib.util.HecTime("01Jan2020", "0000"), new hec.heclib.util.HecTime("01Jan2020", "0200"),
                new hec.heclib.util.HecTime("01Jan2020", "0300"), 30);
        assertEquals(0, forecast.compute());
        sub.getLossComponent().setValue(hms.model.basin.loss.LossParameters.CONSTANT_RATE, 1.0);
        computeSelected(project.getRunManager().getRun("Run 1"));
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Fc"));
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Outlet"));
        var sheet = open("SummaryTableAction", hms.gui.results.SummaryTableFrame.class);
        assertEquals("4.44", sheet.getTableModel().getValueAt(0, 1));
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
        hms.model.basin.SubbasinElement sub = UncertaintyEditorFlowTest.oneSubbasinRun(project);
        hec.io.TimeSeriesContainer series = new hec.io.TimeSeriesContainer();
        series.values = new double[] {0, 0.5, 1, 1, 0.5, 0.2, 0};
        series.numberValues = series.values.length;
        series.startTime = new hec.heclib.util.HecTime("01Jan2020", "0000").value();
        series.interval = 30;
        series.units = "M3/S";
        series.type = "INST-VAL";
        hms.model.data.DataGage gage = hms.model.data.ModelRegistry.getGageManager().addGage("Obs", "", hms.model.data.GageType.FLOW_GAGE);
        gage.setIntervalValue(30, false);
        gage.getSeriesFor(gage.getDataSource().getActiveVariant()).write(series);
        sub.getBasin().getElement("Outlet").setObservedFlowGage("Obs");
        hms.model.optimization.Trial trial = project.getOptimizationManager().createTrial("Fit", "Run 1", "Outlet");
        trial.addParameter("S-1", hms.model.basin.loss.LossParameters.CONSTANT_RATE, 0.0, 8.0);
        // not computed yet: its Global Summary shows nothing, and fails in no way
        JTree computes = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 1);
        waitFor(() -> rows(computes).contains("Fit"));
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Fit"));
        SwingUtilities.invokeAndWait(enabledItem("GlobalSummaryAction")::doClick);
        assertEquals(0, trial.compute());
        hms.model.montecarlo.MonteCarloAnalysis analysis = project.getMonteCarloManager().createAnalysis("Spread", "Run 1", "Outlet");
        analysis.setTimeout(3);
        var normal = (hms.model.data.distribution.NormalDistributionData) analysis.addParameter("S-1",
                hms.model.basin.loss.LossParameters.CONSTANT_RATE, hms.model.data.distribution.DistributionType.NORMAL).getDistribution();
        normal.setMean(new hec.heclib.util.HecDouble(4.0));
        normal.setStandardDeviation(new hec.heclib.util.HecDouble(0.5));
        assertEquals(0, analysis.compute());
        SwingUtilities.invokeAndWait(actionItem(Hms.hmsFrame().getJMenuBar(), "SaveProjectAction")::doClick);
        waitFor(() -> dir.resolve("Kept.uncertainty").toFile().exists());
        Thread.sleep(500);
        Hms.hmsEngine().openProject(new java.io.File(project.projectFileName()), new java.util.HashMap<>());
        waitFor(() -> rows(computes).containsAll(java.util.List.of("Fit", "Spread")));
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Fit"));
        hms.gui.results.GlobalSummaryFrame summary = open("GlobalSummaryAction", hms.gui.results.GlobalSummaryFrame.class);
        assertEquals(trial.getParameters().get(0).getOptimizedValue(),
                Double.parseDouble(String.valueOf(summary.getTrialModel().getValueAt(0, summary.getTrialModel().getColumnCount() - 1))), 1e-3);
        SwingUtilities.invokeAndWait(summary::dispose);
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Spread"));
        var samples = open("UncertaintySamplesAction", hms.gui.results.ResultViews.UncertaintyFrame.class);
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
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Run 1"));
        JTree tree = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 2);
        waitFor(() -> rows(tree).contains("TS_Output_Controls_Title"));
        MainWindowFlowTest.doubleClick(tree, "TS_Output_Controls_Title]");
        javax.swing.JDialog dialog = MainWindowFlowTest.dialog("TS_Output_Controls_Title");
        javax.swing.JTable table = (javax.swing.JTable) find(dialog.getContentPane(), javax.swing.JTable.class, 0);
        SwingUtilities.invokeAndWait(() -> {
            for (int r = 0; r < table.getRowCount(); r++) {
                if ("S-1".equals(table.getValueAt(r, 1))
                        && hms.model.data.DataElement.of(hms.model.data.SeriesKind.PRECIP_LOSS).equals(table.getValueAt(r, 2))) {
                    assertTrue(table.getModel().isCellEditable(r, 0));
                    table.getModel().setValueAt(Boolean.FALSE, r, 0);
                }
            }
            MainWindowFlowTest.findButton(dialog.getContentPane(), "TS_Output_Controls_Save").doClick();
            dialog.dispose();
        });
        computeSelected(run);
        java.util.List<String> stored = Arrays.stream(run.storedPathnames()).map(String::toUpperCase).toList();
        for (String part : new String[] {"PRECIP-INC", "PRECIP-EXCESS", "FLOW-BASE"}) {
            assertTrue(stored.stream().anyMatch(p -> p.contains("/S-1/" + part + "/")), part + " " + stored);
        }
        assertTrue(stored.stream().noneMatch(p -> p.contains("/PRECIP-LOSS/")), stored.toString());

        hms.model.basin.BasinElement4 outlet = project.getBasin("Upper").getElement("Outlet");
        hms.model.data.TimeSeriesRecord flow = outlet.getOutflow();
        double volume = 0;
        for (int i = 1; i < flow.size(); i++) {
            volume += 0.5 * (flow.getValue(i - 1) + flow.getValue(i)) * 1800 / 1000.0;
        }
        hec.heclib.dss.HecTimeSeries read = new hec.heclib.dss.HecTimeSeries();
        read.setDSSFileName(run.getStoreFile());
        read.setPathname(stored.stream().filter(p -> p.contains("/OUTLET/FLOW-CUMULATIVE/")).findFirst().orElseThrow());
        hec.io.TimeSeriesContainer cumulative = new hec.io.TimeSeriesContainer();
        read.read(cumulative, true);
        assertTrue(volume > 0);
        assertEquals(volume, cumulative.values[cumulative.numberValues - 1], 1e-6);

        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "S-1"));
        var sheet = open("ElementTimeSeriesAction", hms.gui.results.TimeSeriesTableFrame.class);
        java.util.List<String> headers = new java.util.ArrayList<>();
        for (int c = 0; c < sheet.getTableModel().getColumnCount(); c++) {
            headers.add(sheet.getTableModel().getColumnName(c).split(" ")[0]);
        }
        assertTrue(headers.containsAll(java.util.List.of("PRECIP-INC", "PRECIP-EXCESS", "FLOW-BASE")), headers.toString());
        assertTrue(!headers.contains("PRECIP-LOSS"), headers.toString());
        assertEquals("10.00", sheet.getTableModel().getValueAt(1, headers.indexOf("PRECIP-INC")));
        SwingUtilities.invokeAndWait(sheet::dispose);
    }

    /** View > Flow on the basin's map draws the arrow from Junction-1 to Outlet, and takes it off again. */
    @Test
    void viewFlowDrawsFlowArrows(@TempDir Path dir) throws Exception {
        demoRun(dir, "Arrows");
        hms.model.basin.Basin basin = Hms.hmsEngine().project().getBasin("Upper");
        basin.getElement("Junction-1").getModel().setPosition(0, 1000);
        basin.getElement("Outlet").getModel().setPosition(1000, 0);
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Upper"));
        JMenuItem map = actionItem(Hms.hmsFrame().getJMenuBar(), "ViewMapAction");
        waitFor(map::isEnabled);
        SwingUtilities.invokeAndWait(map::doClick);
        JMenuItem flow = MainWindowFlowTest.item("VM_Flow_L");
        waitFor(flow::isEnabled);
        hms.map.MapView view = (hms.map.MapView) find(Hms.hmsFrame().getContentPane(), hms.map.MapView.class, 0);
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
    private static int arrowPixels(javax.swing.JComponent view) throws Exception {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(view.getWidth(), view.getHeight(),
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        SwingUtilities.invokeAndWait(() -> view.paint(image.getGraphics()));
        int count = 0;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                count += image.getRGB(x, y) == java.awt.Color.DARK_GRAY.getRGB() ? 1 : 0;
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
        assertTrue(new java.io.File(run.getOutput(null).getSpatialResultsFile(false)).isFile());
        SwingUtilities.invokeAndWait(actionItem(Hms.hmsFrame().getJMenuBar(), "SaveProjectAction")::doClick);
        Thread.sleep(500);
        Hms.hmsEngine().openProject(new java.io.File(project.projectFileName()), new java.util.HashMap<>());
        JTree computes = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 1);
        waitFor(() -> rows(computes).contains("Run 1"));
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Run 1"));
        JDesktopPane desktop = (JDesktopPane) find(Hms.hmsFrame().getContentPane(), JDesktopPane.class, 0);
        hms.map.MapFrame map = open("SpatialAnimationAction", hms.map.MapFrame.class);
        SwingUtilities.invokeAndWait(map::dispose);
        SwingUtilities.invokeAndWait(() -> { });
        for (String action : new String[] {"SpatialResultsAction", "SpatialAnimationAction", "SpatialStatisticsAction"}) {
            assertTrue(enabledItem(action).isEnabled(), action);
        }
        assertTrue(Arrays.stream(desktop.getAllFrames()).noneMatch(hms.map.MapFrame.class::isInstance));
        hms.gui.UserPreferences.getInstance().setSpatialResultsToolbarShown(false);
    }
}
