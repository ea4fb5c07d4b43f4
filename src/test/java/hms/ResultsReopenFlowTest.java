package hms;

import static hms.MainWindowFlowTest.actionItem;
import static hms.MainWindowFlowTest.computeSelected;
import static hms.MainWindowFlowTest.find;
import static hms.MainWindowFlowTest.rows;
import static hms.MainWindowFlowTest.select;
import static hms.MainWindowFlowTest.waitFor;
import static hms.MainWindowFlowTest.waitLong;
import static hms.ResultsFlowTest.enabledItem;
import static hms.ResultsFlowTest.open;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;
import hms.copy.DeleteTask;
import hms.gui.DialogAnswers;
import hms.gui.results.CalibrationSummaryFrame;
import hms.gui.results.ResultsFrame;
import hms.gui.results.ResultViews;
import hms.gui.results.TimeSeriesTableFrame;
import hms.map.color.ColorRamp;
import hms.model.Project;
import hms.model.ProjectObserver;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement4;
import hms.model.basin.SubbasinElement;
import hms.model.data.DataElement;
import hms.model.data.DataGage;
import hms.model.data.GageType;
import hms.model.data.ModelRegistry;
import hms.model.data.SeriesKind;
import hms.model.element.ComponentType;
import hms.model.element.ResultListener;
import hms.model.element.Run;
import hms.model.forecast.Forecast;
import hms.model.project.Project2;

import java.awt.Window;
import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Results of a computed run as a user opens them from the main window: after the project is
 * reopened, after the run's first compute and in a copy made by File > Save As.
 */
public class ResultsReopenFlowTest {

    @BeforeAll
    static void start() throws Exception {
        MainWindowFlowTest.start();
    }

    @AfterAll
    static void close() throws Exception {
        MainWindowFlowTest.close();
    }

    /** File > Save, waiting until the project manager tells of the saved project. */
    public static void save() throws Exception {
        CountDownLatch saved = new CountDownLatch(1);
        ProjectObserver observer = new ProjectObserver(Hms.hmsEngine()) {
            @Override
            public void onProjectSaved(Project project) {
                saved.countDown();
            }
        };
        SwingUtilities.invokeAndWait(actionItem(Hms.hmsFrame().getJMenuBar(), "SaveProjectAction")::doClick);
        boolean done = saved.await(60, TimeUnit.SECONDS);
        observer.detach();
        assertTrue(done, "File > Save ends");
    }

    /** File > Save, then File > Open of the project file, with the run selected in the compute tree. */
    private static void saveAndReopen(Project project) throws Exception {
        save();
        Hms.hmsEngine().openProject(new File(project.projectFileName()), new HashMap<>());
        JTree computes = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 1);
        waitFor(() -> rows(computes).contains("Run 1"));
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Run 1"));
    }

    /**
     * After a reopen, the subbasin's Time-Series Table shows the series the run stored beside its
     * outflow: 10 mm of rain in each half hour, and the outflow's volume 39 (1000 m³) at the end
     * (0, 1.67, then 4.44 m³/s, by the trapezoid over 1800 s steps: 1.5 + 5.5 + 4 × 8).
     */
    @Test
    void timeSeriesTableAfterReopenShowsTheStoredSeries(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Table", dir.toString(), "");
        UncertaintyEditorFlowTest.oneSubbasinRun(project);
        computeSelected(project.getRunManager().getRun("Run 1"));
        saveAndReopen(project);
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "S-1"));
        TimeSeriesTableFrame sheet = open("ElementTimeSeriesAction", TimeSeriesTableFrame.class);
        TableModel table = sheet.getTableModel();
        List<String> headers = new ArrayList<>();
        for (int c = 0; c < table.getColumnCount(); c++) {
            headers.add(table.getColumnName(c).split(" ")[0]);
        }
        assertTrue(headers.containsAll(List.of("PRECIP-INC", "FLOW-CUMULATIVE")), headers.toString());
        assertEquals("10.00", table.getValueAt(1, headers.indexOf("PRECIP-INC")));
        assertEquals("39.00", table.getValueAt(table.getRowCount() - 1, headers.indexOf("FLOW-CUMULATIVE")));
        SwingUtilities.invokeAndWait(sheet::dispose);
    }

    /**
     * The subbasin's loss left out by the output controls after a first compute: after the run
     * computes again and the project is reopened, the subbasin's and the outlet's Time-Series
     * Tables show no loss column and every column has its series' name.
     */
    @Test
    void timeSeriesTableShowsWhatTheOutputControlsSelect(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Chosen", dir.toString(), "");
        UncertaintyEditorFlowTest.oneSubbasinRun(project);
        computeSelected(project.getRunManager().getRun("Run 1"));
        ResultsUnitsFlowTest.outputControl("S-1", SeriesKind.PRECIP_LOSS, 0, false);
        Run run = project.getRunManager().getRun("Run 1");
        computeSelected(run);
        // the second compute is over once it has taken the loss it no longer stores out of the store
        waitLong(() -> Arrays.stream(run.storedPathnames()).noneMatch(p -> p.contains("/PRECIP-LOSS/")));
        saveAndReopen(project);
        for (String element : new String[] {"S-1", "Outlet"}) {
            SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), element));
            TimeSeriesTableFrame sheet = open("ElementTimeSeriesAction", TimeSeriesTableFrame.class);
            TableModel table = sheet.getTableModel();
            List<String> headers = new ArrayList<>();
            for (int c = 0; c < table.getColumnCount(); c++) {
                headers.add(table.getColumnName(c));
            }
            assertTrue(headers.contains("FLOW-CUMULATIVE (1000 M3)") && headers.stream().noneMatch(
                    h -> h.startsWith(" ") || h.startsWith("PRECIP-LOSS")), headers.toString());
            SwingUtilities.invokeAndWait(sheet::dispose);
        }
    }

    /** The values of the column whose header names the series (C part) in the element's Time-Series Table (a forecast's own item). */
    private static List<String> column(String element, String part) throws Exception {
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), element));
        TimeSeriesTableFrame sheet = open(ModelRegistry.getCurrentCompute().getType() == ComponentType.FORECAST
                ? "TimeSeriesTableAction" : "ElementTimeSeriesAction", TimeSeriesTableFrame.class);
        TableModel table = sheet.getTableModel();
        List<String> values = new ArrayList<>();
        for (int c = 0; c < table.getColumnCount(); c++) {
            for (int r = 0; r < table.getRowCount() && table.getColumnName(c).startsWith(part + " "); r++) {
                values.add(String.valueOf(table.getValueAt(r, c)));
            }
        }
        SwingUtilities.invokeAndWait(sheet::dispose);
        return values;
    }

    /**
     * The subbasin's excess recorded at the run's 30 minutes, then (Output Controls) at 3 hours and
     * the run computed again: its Time-Series Table shows at 03:00 the 3 hours' excess, the sum of
     * the six 30-minute amounts the first compute showed.
     */
    @Test
    void timeSeriesTableShowsTheSeriesAtItsNewInterval(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Longer", dir.toString(), "");
        UncertaintyEditorFlowTest.oneSubbasinRun(project);
        Run run = project.getRunManager().getRun("Run 1");
        computeSelected(run);
        double hours = column("S-1", "PRECIP-EXCESS").subList(1, 7).stream().mapToDouble(Double::parseDouble).sum();
        ResultsUnitsFlowTest.outputControl("S-1", SeriesKind.PRECIP_EXCESS, 3, Messages.getString("Control_3hr"));
        computeSelected(run);
        // the second compute is over once its store holds the excess at 3 hours only
        waitLong(() -> Arrays.stream(run.storedPathnames()).filter(p -> p.contains("/PRECIP-EXCESS/")).allMatch(p -> p.contains("/3HOUR/"))
                && Arrays.stream(run.storedPathnames()).anyMatch(p -> p.contains("/PRECIP-EXCESS/")));
        assertEquals(hours, Double.parseDouble(column("S-1", "PRECIP-EXCESS").get(6)), 0.005);
    }

    /** A run of the project made, its basin Fed a source of 10 into reach R-1 (Lag 60) to Outlet, computed. */
    private static Run sourceFed(Path dir, String name) throws Exception {
        Run run = MainWindowFlowTest.demoRun(dir, name);
        Hms.hmsEngine().project().importBasin(Files.writeString(dir.resolve("Fed.basin"), String.join(System.lineSeparator(), "Basin: Fed", "End:", "",
                "Source: In", "     Downstream: R-1", "     Flow Method: Constant Flow", "     Constant Flow: 10", "End:", "",
                "Reach: R-1", "     Downstream: Outlet", "     Route: Lag", "     Lag: 60", "End:", "",
                "Junction: Outlet", "End:", "")).toString(), "Fed");
        run.setBasinName("Fed");
        computeSelected(run);
        return run;
    }

    /**
     * A reach fed straight by a source (a plain link, as from a subbasin, not a reach link): after
     * a reopen its Time-Series Table shows its combined inflow, the source's 10.
     */
    @Test
    void sourceFedReachShowsItsCombinedInflow(@TempDir Path dir) throws Exception {
        Run run = sourceFed(dir, "Fed");
        Project project = Hms.hmsEngine().project();
        saveAndReopen(project);
        List<String> inflow = column("R-1", "FLOW-COMBINED");
        assertEquals("10.00", inflow.isEmpty() ? "" : inflow.get(3));
    }

    /**
     * The reach fed by the source (as above) computed, the source deleted from its popup and the
     * run computed again: Compare Results of the source, open since the first compute at its 10.00,
     * lists no run, and after a reopen the reach's Time-Series Table shows its outflow, 0.00 with
     * nothing flowing in, and no combined inflow (both showed the first compute's 10.00).
     */
    @Test
    void recomputeLeavesNoRecordsOfADeletedSource(@TempDir Path dir) throws Exception {
        Run run = sourceFed(dir, "Unfed");
        Project project = Hms.hmsEngine().project();
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "In"));
        var sheet = open("CompareResultsAction", ResultViews.CompareResultsFrame.class);
        assertEquals("10.00", sheet.getTableModel().getValueAt(0, 1));
        JTree components = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 0);
        SwingUtilities.invokeAndWait(() -> ((JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, components)).setSelectedIndex(0));
        MainWindowFlowTest.answer("OK");
        MainWindowFlowTest.popup(components, "In", "PE1_Popup_Source_Delete");
        waitFor(() -> !rows(components).contains("In"));
        computeSelected(run);
        MainWindowFlowTest.waitForTasks();
        assertEquals(0, sheet.getTableModel().getRowCount());
        SwingUtilities.invokeAndWait(sheet::dispose);
        saveAndReopen(project);
        assertEquals(List.of(), column("R-1", "FLOW-COMBINED"));
        assertEquals("0.00", column("R-1", Messages.getString("TSTable_Outflow")).get(3));
    }

    /**
     * Forecast Fc of the same source-fed basin (00:00-05:00, hourly) computed, the source deleted
     * from its popup and Fc computed again: the reach's Time-Series Table of Fc shows no combined
     * inflow (it showed the first compute's 10.00) and its outflow at 03:00 is 0.00.
     */
    @Test
    void forecastRecomputeLeavesNoRecordsOfADeletedSource(@TempDir Path dir) throws Exception {
        sourceFed(dir, "FcUnfed");
        Forecast forecast = Hms.hmsEngine().project().getForecastManager().createForecast("Fc");
        forecast.setBasinName("Fed");
        forecast.setMetName("Met");
        forecast.setTimeWindow(new HecTime("01Jan2020", "0000"), new HecTime("01Jan2020", "0200"), new HecTime("01Jan2020", "0500"), 60);
        computeSelected(forecast);
        assertEquals("10.00", column("R-1", "FLOW-COMBINED").get(3));
        JTree components = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 0);
        SwingUtilities.invokeAndWait(() -> ((JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, components)).setSelectedIndex(0));
        MainWindowFlowTest.answer("OK");
        MainWindowFlowTest.popup(components, "In", "PE1_Popup_Source_Delete");
        waitFor(() -> !rows(components).contains("In"));
        computeSelected(forecast);
        MainWindowFlowTest.waitForTasks();
        assertEquals(List.of(), column("R-1", "FLOW-COMBINED"));
        assertEquals("0.00", column("R-1", Messages.getString("TSTable_Outflow")).get(3));
    }

    /**
     * The calibration summary pairs the outflow and the observed flow over the run's window: the
     * run computed from 00:00, then again from 01:00;
     * after a reopen the summary of the outlet reads the hourly gage 0, 1, 4.5, 4 over that window
     * (1, 2.75, 4.5, 4.25, 4 at the half hours) against the outflow 0, 1.67, 4.44, 4.44, 4.44:
     * percent bias 100 (16.5 - 15) / 16.5 = 9.09, Nash-Sutcliffe 1 - 2.412 / 8.425 = 0.714.
     */
    @Test
    void calibrationSummaryOverTheRunsWindowAfterReopen(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Fit", dir.toString(), "");
        SubbasinElement sub = UncertaintyEditorFlowTest.oneSubbasinRun(project);
        DataGage gage = ModelRegistry.getGageManager().addGage("Obs", "", GageType.FLOW_GAGE);
        gage.setIntervalValue(60, false);
        TimeSeriesContainer series = new TimeSeriesContainer();
        series.values = new double[] {0, 1, 4.5, 4};
        series.numberValues = series.values.length;
        series.startTime = new HecTime("01Jan2020", "0000").value();
        series.interval = 60;
        series.units = "M3/S";
        series.type = "INST-VAL";
        gage.getSeriesFor(gage.getDataSource().getActiveVariant()).write(series);
        sub.getBasin().getElement("Outlet").setObservedFlowGage("Obs");
        Run run = project.getRunManager().getRun("Run 1");
        computeSelected(run);
        project.openControl("Jan");
        project.control().setStartTime(new HecTime("01Jan2020", "0100"));
        project.saveControl();
        CountDownLatch computed = new CountDownLatch(1);
        new ResultListener(run) {
            @Override
            public void onResultChanged(Project2 window, boolean resultLoaded) {
                computed.countDown();
            }
        };
        SwingUtilities.invokeAndWait(MainWindowFlowTest.item(Messages.getString("CO_ComputeCurrent_L"))::doClick);
        assertTrue(computed.await(30, TimeUnit.SECONDS));
        saveAndReopen(project);
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Outlet"));
        SwingUtilities.invokeAndWait(enabledItem("CalibrationAidsAction")::doClick);
        CalibrationSummaryFrame[] calibration = new CalibrationSummaryFrame[1];
        waitFor(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w.isVisible()
                && w instanceof CalibrationSummaryFrame f && (calibration[0] = f) != null));
        TableModel fit = ((JTable) find(calibration[0].getContentPane(), JTable.class, 0)).getModel();
        assertEquals(0.714, Double.parseDouble(String.valueOf(fit.getValueAt(0, 2))), 1e-3);
        assertEquals(9.09, Double.parseDouble(String.valueOf(fit.getValueAt(0, 3))), 1e-2);
        SwingUtilities.invokeAndWait(calibration[0]::dispose);
    }

    /**
     * After a reopen, with no compute since, the outlet's Time-Series Table shows its observed flow
     * with its volume, and (after another reopen) its Element Graph plots it, as the gage holds them
     * at the run's half hours: 0, 0.5, 1, 1, 0.5, 0.2, 0, ending at 5.76 (1000 m³: 3.2 m³/s by the
     * trapezoid, × 1800 s).
     */
    @Test
    void outletShowsItsObservedFlowAfterReopen(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Gaged", dir.toString(), "");
        ResultsFlowTest.observedFlow(UncertaintyEditorFlowTest.oneSubbasinRun(project), 0, 0.5, 1, 1, 0.5, 0.2, 0);
        computeSelected(project.getRunManager().getRun("Run 1"));
        saveAndReopen(project);
        double[] observed = {0, 0.5, 1, 1, 0.5, 0.2, 0};
        assertArrayEquals(observed, column("Outlet", "OBSERVED-FLOW").stream().mapToDouble(Double::parseDouble).toArray(), 1e-9);
        List<String> volume = column("Outlet", "CUMULATIVE-OBSERVED-FLOW");
        assertEquals(5.76, volume.isEmpty() ? 0 : Double.parseDouble(volume.get(6)), 1e-9);
        // the graph reads the gage itself, not after the table
        saveAndReopen(project);
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Outlet"));
        SwingUtilities.invokeAndWait(enabledItem("ElementGraphAction")::doClick);
        ResultsFrame[] graph = new ResultsFrame[1];
        waitFor(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w.isVisible() && w instanceof ResultsFrame f
                && f.getGraphPanel().getGraph().getPlotObjects().size() > 1 && (graph[0] = f) != null));
        double[] plotted = graph[0].getGraphPanel().getGraph().getPlotObjects().get(1).data._timeSeries.values;
        SwingUtilities.invokeAndWait(graph[0]::dispose);
        assertArrayEquals(observed, plotted, 1e-9);
        MainWindowFlowTest.waitForTasks();
    }

    /**
     * The same gage at the outlet of forecast Fc (00:00-03:00, half hours): after a reopen its
     * Time-Series Table shows the gage's values and their volume, 5.76 (1000 m³).
     */
    @Test
    void forecastOutletShowsItsObservedFlowAfterReopen(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("GagedFc", dir.toString(), "");
        ResultsFlowTest.observedFlow(ResultsFlowTest.computedForecast(project), 0, 0.5, 1, 1, 0.5, 0.2, 0);
        save();
        Hms.hmsEngine().openProject(new File(project.projectFileName()), new HashMap<>());
        MainWindowFlowTest.waitForRows("Fc");
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Fc"));
        assertArrayEquals(new double[] {0, 0.5, 1, 1, 0.5, 0.2, 0},
                column("Outlet", "OBSERVED-FLOW").stream().mapToDouble(Double::parseDouble).toArray(), 1e-9);
        List<String> volume = column("Outlet", "CUMULATIVE-OBSERVED-FLOW");
        assertEquals(5.76, volume.isEmpty() ? 0 : Double.parseDouble(volume.get(6)), 1e-9);
    }

    /**
     * The output controls' choice that File > Save wrote stays the run's after a met model is
     * created (which rewrites the project file) and the project is opened again.
     */
    @Test
    void outputControlsKeptWhenAMetModelIsCreated(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Kept", dir.toString(), "");
        UncertaintyEditorFlowTest.oneSubbasinRun(project);
        // a met model the project file keeps, which the reopened run finds
        project.createNewMet("Storm", "", false);
        project.getRunManager().getRun("Run 1").setMetName("Storm");
        saveAndReopen(project);
        ResultsUnitsFlowTest.outputControl("S-1", SeriesKind.PRECIP_EXCESS, 3, Messages.getString("Control_1hr"));
        Project reopened = Hms.hmsEngine().project();
        save();
        reopened.createNewMet("Other", "", false);
        Run run = Hms.hmsEngine().openProject(new File(project.projectFileName()), new HashMap<>()).getRunManager().getRun("Run 1");
        // the animation toolbars write the reopened project's settings from the event thread
        MainWindowFlowTest.waitLong(() -> dir.resolve("Kept.animation").toFile().exists());
        SwingUtilities.invokeAndWait(() -> { }); // and their color files after it
        assertEquals(Messages.getString("Control_1hr"), run.getSelector().labelFor("S-1", DataElement.of(SeriesKind.PRECIP_EXCESS)));
    }

    /**
     * The calibration summary reads the observed flow with the run's window and leaves the basin's
     * run as it is, while a compute of the basin works on the outlet (holds it).
     */
    @Test
    void calibrationSummaryLeavesTheBasinsRun(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Held", dir.toString(), "");
        Basin basin = TrialComputeFlowTest.observedRun(project);
        BasinElement4 outlet = basin.getElement("Outlet");
        outlet.setObservedFlowGage("Obs");
        Project2 computing = basin.getRun();
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Run 1"));
        waitFor(() -> ModelRegistry.getCurrentCompute() != null && "Run 1".equals(ModelRegistry.getCurrentCompute().getName()));
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Outlet"));
        JMenuItem summary = enabledItem("CalibrationAidsAction");
        Thread[] edt = new Thread[1];
        SwingUtilities.invokeAndWait(() -> edt[0] = Thread.currentThread());
        // the summary (on the event thread) has come to the outlet, which the compute holds
        BooleanSupplier atOutlet = () -> ManagementFactory.getThreadMXBean().getThreadInfo(edt[0].threadId()) instanceof ThreadInfo info
                && info.getLockInfo() != null && info.getLockInfo().getIdentityHashCode() == System.identityHashCode(outlet);
        synchronized (outlet) {
            SwingUtilities.invokeLater(summary::doClick);
            waitFor(atOutlet);
            assertTrue(atOutlet.getAsBoolean());
            assertSame(computing, basin.getRun());
        }
        BooleanSupplier shown = () -> Arrays.stream(Window.getWindows()).anyMatch(w -> w.isVisible() && w instanceof CalibrationSummaryFrame);
        waitFor(shown);
        assertTrue(shown.getAsBoolean());
        SwingUtilities.invokeAndWait(() -> Arrays.stream(Window.getWindows())
                .filter(w -> w instanceof CalibrationSummaryFrame).forEach(Window::dispose));
    }

    /** The project Gone whose Run 1 (UncertaintyEditorFlowTest.oneSubbasinRun) names the met model Storm, deleted. */
    private static Project runOfADeletedMetModel(Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Gone", dir.toString(), "");
        UncertaintyEditorFlowTest.oneSubbasinRun(project);
        project.createNewMet("Storm", "", false);
        project.getRunManager().getRun("Run 1").setMetName("Storm");
        new DeleteTask(ObjectType.MET, "Storm").execute();
        return project;
    }

    /**
     * A run whose met model was deleted from the explorer: after a reopen its Output Controls
     * open with the subbasin's series, and the interval chosen there is the run's.
     */
    @Test
    void outputControlsOpenWhenTheRunsMetModelIsDeleted(@TempDir Path dir) throws Exception {
        Project project = runOfADeletedMetModel(dir);
        saveAndReopen(project);
        ResultsUnitsFlowTest.outputControl("S-1", SeriesKind.PRECIP_EXCESS, 3, Messages.getString("Control_1hr"));
        assertEquals(Messages.getString("Control_1hr"), Hms.hmsEngine().project().getRunManager().getRun("Run 1")
                .getSelector().labelFor("S-1", DataElement.of(SeriesKind.PRECIP_EXCESS)));
    }

    /**
     * An ensemble analysis whose member run's met model was deleted: after a reopen its Output
     * Controls open from the results tree with the subbasin's series.
     */
    @Test
    void ensembleOutputControlsOpenWhenAMembersMetModelIsDeleted(@TempDir Path dir) throws Exception {
        Project project = runOfADeletedMetModel(dir);
        project.getEnsembleAnalysisManager().createAnalysis("Members").addMember("Run 1");
        saveAndReopen(project);
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Members"));
        JTree results = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 2);
        waitFor(() -> rows(results).contains("Members") && rows(results).contains("TS_Output_Controls_Title"));
        MainWindowFlowTest.doubleClick(results, "TS_Output_Controls_Title]");
        JTable table = (JTable) find(MainWindowFlowTest.dialog("TS_Output_Controls_Title").getContentPane(), JTable.class, 0);
        SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(table).dispose());
        assertEquals("S-1", table.getValueAt(0, 1));
    }

    /** The run's first compute enables Results > Spatial Results, Animation and Statistics at once. */
    @Test
    void spatialItemsEnabledByTheFirstCompute(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("First", dir.toString(), "");
        UncertaintyEditorFlowTest.oneSubbasinRun(project);
        computeSelected(project.getRunManager().getRun("Run 1"));
        for (String action : new String[] {"SpatialResultsAction", "SpatialAnimationAction", "SpatialStatisticsAction"}) {
            assertTrue(enabledItem(action).isEnabled(), action);
        }
    }

    /**
     * File > Save As into another folder copies the run's results folder, so the copy's spatial
     * results are there; it leaves out another project's files and the files of the old name
     * that the copy writes under its own (forecasts, colour scales).
     */
    @Test
    void saveAsCopiesTheResultsNotOtherFiles(@TempDir Path dir) throws Exception {
        Path from = dir.resolve("a");
        Project project = Hms.hmsEngine().createProject("Orig", from.toString(), "");
        UncertaintyEditorFlowTest.oneSubbasinRun(project);
        project.getForecastManager().createForecast("Fc");
        computeSelected(project.getRunManager().getRun("Run 1"));
        Files.writeString(from.resolve("Other.hms"), "Project: Other\n");
        Files.writeString(from.resolve("Other.run"), "");
        ColorRamp.builder("Orig_INC_PRECIP.xml", from.resolve("Orig_INC_PRECIP.xml").toString()).save();
        SwingUtilities.invokeAndWait(actionItem(Hms.hmsFrame().getJMenuBar(), "SaveProjectAction")::doClick);
        waitFor(() -> from.resolve("Orig.forecast").toFile().exists());
        DialogAnswers answers = DialogAnswers.start("Copy", dir.resolve("b").toFile());
        SwingUtilities.invokeLater(actionItem(Hms.hmsFrame().getJMenuBar(), "SaveProjectAsAction")::doClick);
        assertTrue(answers.finish());
        waitFor(() -> Hms.hmsEngine().project() != null && "Copy".equals(Hms.hmsEngine().project().getName()));
        List<String> copied = List.of(dir.resolve("b").toFile().list());
        assertTrue(copied.contains("Copy.forecast") && copied.contains("results"), copied.toString());
        for (String left : new String[] {"Orig.forecast", "Orig_INC_PRECIP.xml", "Other.hms", "Other.run"}) {
            assertTrue(!copied.contains(left), left + " " + copied);
        }
        // the copy's run has its spatial results, which its Results items follow
        Run copy = Hms.hmsEngine().project().getRunManager().getRun("Run 1");
        assertTrue(new File(copy.getOutput(null).getSpatialResultsFile(false)).isFile());
        // the animation toolbars write the copy's settings as they follow the opened copy
        ProjectFilesFlowTest.tasksEnded();
    }
}
