package hms;

import static hms.MainWindowFlowTest.find;
import static hms.MainWindowFlowTest.rows;
import static hms.MainWindowFlowTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hec.gfx2d.G2dComponent;
import hec.gfx2d.ViewportLayout;

import hms.gui.DialogAnswers;
import hms.gui.results.ResultViews.EnsemblePeaksFrame;
import hms.gui.results.ResultViews.EnsembleSeriesFrame;
import hms.model.Project;
import hms.model.basin.Source;
import hms.model.deptharea.DepthAreaAnalysis;
import hms.model.element.Run;
import hms.model.ensemble.EnsembleAnalysis;
import hms.model.ensemble.EnsembleAnalysisManager;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Compute > Create Compute > Ensemble Analysis names an analysis, takes its members' kind and the
 * computes of that kind picked as its members; the compute tree lists it at once. Results > Global Summary of a computed
 * ensemble shows each member's peaks.
 */
class EnsembleCreateFlowTest {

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
    void createMenuMakesAnEnsembleOfThePickedRuns(@TempDir Path dir) throws Exception {
        Run first = MainWindowFlowTest.demoRun(dir, "Ensembles");
        Project project = Hms.hmsEngine().project();
        Run second = project.getRunManager().createRun("Run 2");
        second.setBasinName(first.getBasinName());
        second.setMetName(first.getMetName());
        second.setControlName(first.getControlName());

        DialogAnswers answers = DialogAnswers.start("Members", Messages.getString("EnsembleAnalysis_RunType"),
                (Consumer<JOptionPane>) pane -> ((JList<?>) find(pane, JList.class, 0))
                        .setSelectionInterval(0, 1));
        SwingUtilities.invokeLater(MainWindowFlowTest.actionItem(Hms.hmsFrame().getJMenuBar(), "CreateEnsembleAnalysisAction")::doClick);
        assertTrue(answers.finish());
        waitFor(() -> project.getEnsembleAnalysisManager().getAnalysis("Members") != null
                && project.getEnsembleAnalysisManager().getAnalysis("Members").getMemberNames().size() == 2);
        EnsembleAnalysis analysis = project.getEnsembleAnalysisManager().getAnalysis("Members");
        assertEquals(List.of("Run 1", "Run 2"), analysis.getMemberNames());
        JTree computes = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 1);
        waitFor(() -> rows(computes).contains("Members"));
        assertTrue(rows(computes).contains("Members"));
    }

    /**
     * Two members, each a source of constant flow (10, then 25) into the outlet, Run 2's basin in
     * US customary units (Unit System: 1): selected and computed from the main window, the
     * ensemble's Results > Global Summary reads the outlet's peak as each member computed it, each
     * headed with its units: 10.00 M3/S and 25.00 CFS (the bare run names headed them).
     */
    @Test
    void globalSummaryShowsEachMembersPeak(@TempDir Path dir) throws Exception {
        computedEnsemble(dir, 1);

        EnsemblePeaksFrame summary = ResultsFlowTest.open("GlobalSummaryAction", EnsemblePeaksFrame.class);
        List<String> outlet = new ArrayList<>();
        for (int r = 0; r < summary.getTableModel().getRowCount(); r++) {
            if ("Outlet".equals(summary.getTableModel().getValueAt(r, 0))) {
                outlet = List.of(summary.getTableModel().getColumnName(1), String.valueOf(summary.getTableModel().getValueAt(r, 1)),
                        summary.getTableModel().getColumnName(2), String.valueOf(summary.getTableModel().getValueAt(r, 2)));
            }
        }
        assertEquals(List.of("Run 1 (M3/S)", "10.00", "Run 2 (CFS)", "25.00"), outlet);
    }

    /**
     * The Global Summary left open follows the ensemble's next compute: Run 2's source set to 40
     * and Compute Current again, its outlet reads 40.00 (constant flow; it stayed at 25.00).
     */
    @Test
    void openGlobalSummaryFollowsTheNextCompute(@TempDir Path dir) throws Exception {
        computedEnsemble(dir);
        EnsemblePeaksFrame summary = ResultsFlowTest.open("GlobalSummaryAction", EnsemblePeaksFrame.class);
        ((Source) Hms.hmsEngine().project().getBasin("S25").getElement("In")).setConstantFlow(40);
        SwingUtilities.invokeAndWait(MainWindowFlowTest.item(Messages.getString("CO_ComputeCurrent_L"))::doClick);
        waitFor(() -> "40.00".equals(summary.getTableModel().getValueAt(1, 2)));
        assertEquals(List.of("Outlet", "40.00"), List.of(summary.getTableModel().getValueAt(1, 0), summary.getTableModel().getValueAt(1, 2)));
    }

    /**
     * The same ensemble computed: the results tree's Outlet > Graph draws one curve per member over
     * its run's window (01Jan2020 00:00 to 05:00, hourly: 6 values), Run 2's all 25 (its constant flow).
     */
    @Test
    void elementGraphDrawsEachMembersOutflow(@TempDir Path dir) throws Exception {
        computedEnsemble(dir);
        JTree tree = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 2);
        waitFor(() -> rows(tree).contains(Messages.getString("RM_ElementGraph_L")));
        JDesktopPane desktop = (JDesktopPane) find(Hms.hmsFrame().getContentPane(), JDesktopPane.class, 0);
        MainWindowFlowTest.doubleClick(tree, "Outlet, " + Messages.getString("RM_ElementGraph_L") + "]");
        waitFor(() -> Arrays.stream(desktop.getAllFrames()).anyMatch(f -> f instanceof EnsembleSeriesFrame));
        EnsembleSeriesFrame graph = (EnsembleSeriesFrame) Arrays.stream(desktop.getAllFrames())
                .filter(f -> f instanceof EnsembleSeriesFrame).findFirst().orElseThrow();
        var curves = graph.getGraph().getPlotObjects();
        assertEquals(List.of("Run 1", "Run 2"), curves.stream().map(c -> c.data._timeSeries.fullName).toList());
        assertArrayEquals(new double[] {25, 25, 25, 25, 25, 25}, curves.get(1).data._timeSeries.values, 1e-9);
    }

    /**
     * The same ensemble computed, its Outlet selected: Results > Time-Series Table (enabled as for a
     * run) heads each member's column with its basin's flow unit: M3/S, as the project sets no unit system.
     */
    @Test
    void resultsMenuTableShowsEachMembersUnits(@TempDir Path dir) throws Exception {
        computedEnsemble(dir);
        SwingUtilities.invokeAndWait(() -> MainWindowFlowTest.select(Hms.hmsFrame().getContentPane(), "Outlet"));
        EnsembleSeriesFrame table = ResultsFlowTest.open("ElementTimeSeriesAction", EnsembleSeriesFrame.class);
        assertEquals(List.of("Run 1 (M3/S)", "Run 2 (M3/S)"),
                List.of(table.getTableModel().getColumnName(2), table.getTableModel().getColumnName(3)));
        SwingUtilities.invokeAndWait(table::dispose);
    }

    /**
     * Run 2's basin in US customary units (Unit System: 1), Run 1's in SI: the Outlet's Results >
     * Graph draws Run 2's 25 CFS (25 x 0.0283 = 0.71 M3/S) on a second axis labelled CFS, Run 1's
     * 10 M3/S on the first, labelled M3/S (it labelled its one axis CFS and drew both on it).
     */
    @Test
    void graphPutsEachUnitSystemOnItsOwnAxis(@TempDir Path dir) throws Exception {
        computedEnsemble(dir, 1);
        SwingUtilities.invokeAndWait(() -> MainWindowFlowTest.select(Hms.hmsFrame().getContentPane(), "Outlet"));
        EnsembleSeriesFrame graph = ResultsFlowTest.open("ElementGraphAction", EnsembleSeriesFrame.class);
        ViewportLayout viewport = ((G2dComponent) find(graph.getGraph(), G2dComponent.class, 0)).getViewport();
        assertEquals(List.of("Y1", "Y2", "M3/S", "CFS"), List.of(viewport.getCurves().get(0).axis,
                viewport.getCurves().get(1).axis, viewport.getAxisLabel("Y1"), viewport.getAxisLabel("Y2")));
        SwingUtilities.invokeAndWait(graph::dispose);
    }

    /**
     * The same ensemble computed, then File > Save and File > Open of the project: its Global
     * Summary reads the outlet's peaks 10.00 and 25.00, and the outlet's Time-Series Table each
     * member's flow at the run's start, 10.00 and 25.00 (constant flows), as they were computed.
     */
    @Test
    void membersResultsKeepAfterReopen(@TempDir Path dir) throws Exception {
        computedEnsemble(dir);
        reopened("Members");
        EnsemblePeaksFrame summary = ResultsFlowTest.open("GlobalSummaryAction", EnsemblePeaksFrame.class);
        assertEquals(List.of("Outlet", "10.00", "25.00"), List.of(summary.getTableModel().getValueAt(1, 0),
                summary.getTableModel().getValueAt(1, 1), summary.getTableModel().getValueAt(1, 2)));
        SwingUtilities.invokeAndWait(summary::dispose);
        SwingUtilities.invokeAndWait(() -> MainWindowFlowTest.select(Hms.hmsFrame().getContentPane(), "Outlet"));
        EnsembleSeriesFrame table = ResultsFlowTest.open("ElementTimeSeriesAction", EnsembleSeriesFrame.class);
        assertEquals(List.of("10.00", "25.00"), List.of(table.getTableModel().getValueAt(0, 2), table.getTableModel().getValueAt(0, 3)));
        SwingUtilities.invokeAndWait(table::dispose);
    }

    /**
     * The same ensemble computed, saved and reopened: Tools > Reports > Standard Report opens the
     * report headed "ENSEMBLE_ANALYSIS: Members", as a run's does after a reopen (it said
     * TM_Reports_NoResults: the analysis had no results until computed again), and reads the
     * outlet's peak as the first member stored it, 10.00 (constant flow; it showed the heading only).
     */
    @Test
    void standardReportOpensAfterReopen(@TempDir Path dir) throws Exception {
        computedEnsemble(dir);
        reopened("Members");
        SwingUtilities.invokeLater(MainWindowFlowTest.deepItem(Hms.hmsFrame().getJMenuBar(), "TM_Reports_Standard_L")::doClick);
        // the report's text, or the message of the pane said instead
        Supplier<JDialog> shown = () -> Arrays.stream(Window.getWindows()).filter(w -> w instanceof JDialog && w.isShowing()
                && (find(w, JTextArea.class, 0) != null || find(w, JOptionPane.class, 0) != null)).map(JDialog.class::cast).findFirst().orElse(null);
        waitFor(() -> shown.get() != null);
        JDialog dialog = shown.get();
        Object text = find(dialog, JTextArea.class, 0) instanceof JTextArea area ? area.getText()
                : ((JOptionPane) find(dialog, JOptionPane.class, 0)).getMessage();
        SwingUtilities.invokeAndWait(dialog::dispose);
        assertEquals("ENSEMBLE_ANALYSIS: Members", text.toString().lines().findFirst().orElse(""));
        assertTrue(text.toString().lines().anyMatch(l -> l.startsWith("Outlet") && l.contains("Peak Discharge 10.00 M3/S")), text.toString());
    }

    /**
     * The same ensemble computed, renamed Wide from its popup, then saved and reopened: Wide's
     * Global Summary reads the outlet's peaks 10.00 and 25.00 (its records kept the old name:
     * none).
     */
    @Test
    void renamedEnsembleKeepsItsResultsAfterReopen(@TempDir Path dir) throws Exception {
        computedEnsemble(dir);
        JTree computes = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 1);
        SwingUtilities.invokeAndWait(() -> ((JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, computes)).setSelectedIndex(1));
        DialogAnswers answers = DialogAnswers.start("Wide");
        MainWindowFlowTest.popup(computes, "Members", "PE2_Popup_EnsembleAnalysis_Rename");
        assertTrue(answers.finish());
        reopened("Wide");
        EnsemblePeaksFrame summary = ResultsFlowTest.open("GlobalSummaryAction", EnsemblePeaksFrame.class);
        assertEquals(List.of("Outlet", "10.00", "25.00"), List.of(summary.getTableModel().getValueAt(1, 0),
                summary.getTableModel().getValueAt(1, 1), summary.getTableModel().getValueAt(1, 2)));
        SwingUtilities.invokeAndWait(summary::dispose);
    }

    /** The same ensemble computed, then MEMBERS made and renamed Other: Members' records stay in the store (they went with it). */
    @Test
    void otherCaseRenameKeepsTheRecords(@TempDir Path dir) throws Exception {
        computedEnsemble(dir);
        EnsembleAnalysisManager manager = Hms.hmsEngine().project().getEnsembleAnalysisManager();
        manager.createAnalysis("MEMBERS");
        assertTrue(manager.renameAnalysis("MEMBERS", "Other"));
        assertNotNull(DepthAreaAnalysis.storedOutflow(manager.getAnalysis("Members").getDssFileName(), "Outlet", "ENSEMBLE_ANALYSIS:Members#1"));
    }

    /**
     * An ensemble of two forecasts, of the basins S10 and S25 (constant flows 10 and 25), the
     * second over 00:00 to 03:00 at 30 minutes, made with Compute > Create > Ensemble Analysis,
     * its members' kind chosen as forecasts (it listed Run 1 only): the list offers F10 and F25;
     * computed from the main window, each member's outlet carries its own flow over its own window
     * (6 and 7 values); both failed with WARNING 15903 (a forecast, a run to the analysis, took a
     * run's control window: none).
     */
    @Test
    void forecastMembersComputeTheirOwnFlows(@TempDir Path dir) throws Exception {
        EnsembleAnalysis analysis = computedForecasts(dir);
        assertEquals(0, analysis.getResult());
        double[] first = new double[6];
        Arrays.fill(first, 10);
        double[] second = new double[7];
        Arrays.fill(second, 25);
        assertArrayEquals(first, analysis.getMemberOutflow(1, "Outlet"), 1e-9);
        assertArrayEquals(second, analysis.getMemberOutflow(2, "Outlet"), 1e-9);
    }

    /**
     * The same ensemble of forecasts computed, its Outlet selected: Results > Time-Series Table has
     * a row per time of either window (hourly 00:00 to 05:00 and half-hourly 00:00 to 03:00: 9) and
     * a column per member, 00:30 reading F25's 25.00 only and 05:00 F10's 10.00 only (it had no
     * rows: a forecast's time step was 0).
     */
    @Test
    void forecastMembersTableHasARowPerTime(@TempDir Path dir) throws Exception {
        computedForecasts(dir);
        SwingUtilities.invokeAndWait(() -> MainWindowFlowTest.select(Hms.hmsFrame().getContentPane(), "Outlet"));
        EnsembleSeriesFrame table = ResultsFlowTest.open("ElementTimeSeriesAction", EnsembleSeriesFrame.class);
        var model = table.getTableModel();
        assertEquals(List.of(9, "F10 (M3/S)", "F25 (M3/S)", "", "25.00", "10.00", ""), List.of(model.getRowCount(), model.getColumnName(2),
                model.getColumnName(3), model.getValueAt(1, 2), model.getValueAt(1, 3), model.getValueAt(8, 2), model.getValueAt(8, 3)));
        SwingUtilities.invokeAndWait(table::dispose);
    }

    /**
     * An ensemble of two forecasts, of the basins S10 and S25 (constant flows 10 and 25), the
     * second over 00:00 to 03:00 at 30 minutes, computed from the main window.
     */
    private static EnsembleAnalysis computedForecasts(Path dir) throws Exception {
        MainWindowFlowTest.demoRun(dir, "Fcs");
        Project project = Hms.hmsEngine().project();
        for (String flow : List.of("10", "25")) {
            project.importBasin(Files.writeString(dir.resolve("S" + flow + ".basin"), String.join(System.lineSeparator(),
                    "Basin: S" + flow, "End:", "", "Source: In", "     Downstream: Outlet", "     Flow Method: Constant Flow",
                    "     Constant Flow: " + flow, "End:", "", "Junction: Outlet", "End:", "")).toString(), "S" + flow);
            hms.model.forecast.Forecast forecast = project.getForecastManager().createForecast("F" + flow);
            forecast.setBasinName("S" + flow);
            forecast.setMetName(project.getRunManager().getRun("Run 1").getMetName());
            forecast.setTimeWindow(new hec.heclib.util.HecTime("01Jan2020", "0000"), new hec.heclib.util.HecTime("01Jan2020", "0100"),
                    new hec.heclib.util.HecTime("01Jan2020", flow.equals("10") ? "0500" : "0300"), flow.equals("10") ? 60 : 30);
        }
        List<Object> offered = new ArrayList<>();
        DialogAnswers answers = DialogAnswers.start("Fc", Messages.getString("EnsembleAnalysis_ForecastType"),
                (Consumer<JOptionPane>) pane -> {
                    JList<?> list = (JList<?>) find(pane, JList.class, 0);
                    for (int i = 0; i < list.getModel().getSize(); i++) {
                        offered.add(list.getModel().getElementAt(i));
                    }
                    list.setSelectionInterval(0, 1);
                });
        SwingUtilities.invokeLater(MainWindowFlowTest.actionItem(Hms.hmsFrame().getJMenuBar(), "CreateEnsembleAnalysisAction")::doClick);
        assertTrue(answers.finish());
        assertEquals(List.of("F10", "F25"), offered);
        waitFor(() -> project.getEnsembleAnalysisManager().getAnalysis("Fc") != null
                && project.getEnsembleAnalysisManager().getAnalysis("Fc").getMemberNames().size() == 2);
        EnsembleAnalysis analysis = project.getEnsembleAnalysisManager().getAnalysis("Fc");
        computeCurrent(analysis);
        return analysis;
    }

    /**
     * An ensemble of one uncertainty analysis of one sample, S-1's constant rate drawn as r:
     * computed from the main window, its member's outlet ends at (10 - r/2) / 1.8 m³/s (10 mm a
     * half hour on 1 KM2, less r/2 of loss), as the analysis alone computes it.
     */
    @Test
    void uncertaintyMemberComputesItsSample(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Samples", dir.toString(), "");
        UncertaintyEditorFlowTest.oneSubbasinRun(project);
        hms.model.montecarlo.MonteCarloAnalysis rates = UncertaintyEditorFlowTest.uniformRates(project, "Rates", 1);
        EnsembleAnalysis analysis = project.getEnsembleAnalysisManager().createAnalysis("Mc");
        analysis.setRunType(Messages.getString("EnsembleAnalysis_UncertaintyType"));
        analysis.addMember("Rates");
        computeCurrent(analysis);
        assertEquals(0, analysis.getResult());
        double rate = rates.getSampleValues().get(0)[0];
        double[] outlet = analysis.getMemberOutflow(1, "Outlet");
        assertEquals((10 - rate / 2) / 1.8, outlet[outlet.length - 1], 1e-6);
    }

    /**
     * An ensemble of two uncertainty analyses of one sample each, S-1's constant rate drawn as r:
     * computed, the Outlet's Results > Time-Series Table has a column per member over its run's
     * window (00:00 to 03:00 at 30 minutes: 7 rows), each ending at (10 - r/2) / 1.8 m³/s (it had
     * Date and Time only: an uncertainty analysis has no window of its own).
     */
    @Test
    void uncertaintyMembersTableHasAColumnEach(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Columns", dir.toString(), "");
        UncertaintyEditorFlowTest.oneSubbasinRun(project);
        EnsembleAnalysis analysis = project.getEnsembleAnalysisManager().createAnalysis("Mc");
        analysis.setRunType(Messages.getString("EnsembleAnalysis_UncertaintyType"));
        List<Object> expected = new ArrayList<>(List.of(7, "A (M3/S)", "B (M3/S)"));
        List<hms.model.montecarlo.MonteCarloAnalysis> members = new ArrayList<>();
        for (String name : List.of("A", "B")) {
            members.add(UncertaintyEditorFlowTest.uniformRates(project, name, 1));
            analysis.addMember(name);
        }
        computeCurrent(analysis);
        for (hms.model.montecarlo.MonteCarloAnalysis member : members) {
            expected.add(String.format(java.util.Locale.ENGLISH, "%.2f", (10 - member.getSampleValues().get(0)[0] / 2) / 1.8));
        }
        SwingUtilities.invokeAndWait(() -> MainWindowFlowTest.select(Hms.hmsFrame().getContentPane(), "Outlet"));
        EnsembleSeriesFrame table = ResultsFlowTest.open("ElementTimeSeriesAction", EnsembleSeriesFrame.class);
        var model = table.getTableModel();
        assertEquals(expected, List.of(model.getRowCount(), model.getColumnName(2), model.getColumnName(3),
                model.getValueAt(6, 2), model.getValueAt(6, 3)));
        SwingUtilities.invokeAndWait(table::dispose);
    }

    /**
     * The computed ensemble deleted from its popup, then a new Members of Run 2 only made and not
     * computed: its Global Summary's outlet reads nothing under Run 2 (it read 10.00, Run 1's peak
     * that the deleted analysis had stored as its first member).
     */
    @Test
    void recreatedEnsembleShowsNothingUntilComputed(@TempDir Path dir) throws Exception {
        computedEnsemble(dir);
        JTree computes = membersDeleted();
        EnsembleAnalysis analysis = Hms.hmsEngine().project().getEnsembleAnalysisManager().createAnalysis("Members");
        analysis.addMember("Run 2");
        waitFor(() -> rows(computes).contains("Members"));
        SwingUtilities.invokeAndWait(() -> MainWindowFlowTest.select(Hms.hmsFrame().getContentPane(), "Members"));
        waitFor(() -> hms.model.data.ModelRegistry.getCurrentCompute() == analysis);
        EnsemblePeaksFrame summary = ResultsFlowTest.open("GlobalSummaryAction", EnsemblePeaksFrame.class);
        assertEquals(List.of("Outlet", ""), List.of(summary.getTableModel().getValueAt(1, 0), summary.getTableModel().getValueAt(1, 1)));
        SwingUtilities.invokeAndWait(summary::dispose);
    }

    /** The compute tree, after the ensemble Members is deleted from its popup there. */
    private static JTree membersDeleted() throws Exception {
        JTree computes = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 1);
        SwingUtilities.invokeAndWait(() -> ((JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, computes)).setSelectedIndex(1));
        DialogAnswers answers = DialogAnswers.start("OK");
        MainWindowFlowTest.popup(computes, "Members", "PE2_Popup_EnsembleAnalysis_Delete");
        assertTrue(answers.finish());
        waitFor(() -> !rows(computes).contains("Members"));
        return computes;
    }

    /** The computed ensemble's Global Summary (outlet peaks 10 and 25) closes when the ensemble is deleted from its popup. */
    @Test
    void summaryOfADeletedEnsembleCloses(@TempDir Path dir) throws Exception {
        computedEnsemble(dir);
        EnsemblePeaksFrame summary = ResultsFlowTest.open("GlobalSummaryAction", EnsemblePeaksFrame.class);
        JTree computes = membersDeleted();
        MainWindowFlowTest.waitForTasks();
        assertTrue(summary.isClosed(), summary.getTitle());
    }

    /**
     * The computed ensemble Members copied to members (its twin in letter case) and members deleted,
     * both from their popups: saved and reopened, Members still has its results (the store's catalog
     * is blind to case, so the delete took Members' records).
     */
    @Test
    void ensembleKeepsResultsWhenItsCaseTwinIsDeleted(@TempDir Path dir) throws Exception {
        computedEnsemble(dir);
        JTree computes = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 1);
        SwingUtilities.invokeAndWait(() -> ((JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, computes)).setSelectedIndex(1));
        MainWindowFlowTest.answer("members");
        MainWindowFlowTest.popup(computes, "Members", "PE2_Popup_EnsembleAnalysis_Copy");
        waitFor(() -> rows(computes).contains("members"));
        DialogAnswers answers = DialogAnswers.start("OK");
        MainWindowFlowTest.popup(computes, "members", "PE2_Popup_EnsembleAnalysis_Delete");
        assertTrue(answers.finish());
        waitFor(() -> !rows(computes).contains("members"));
        reopened("Members");
        assertTrue(Hms.hmsEngine().project().getEnsembleAnalysisManager().getAnalysis("Members").hasResults());
        MainWindowFlowTest.waitForTasks();
    }

    /**
     * An ensemble of the uncertainty analyses MC C and MC D (one sample each of S-1's constant
     * rate, r), MC D renamed MC E from its popup and the ensemble computed from the main window:
     * its members are MC C and MC E and the second's outlet ends at (10 - r/2) / 1.8 m³/s with
     * MC E's sample (the member was lost: the compute failed).
     */
    @Test
    void renamedUncertaintyMemberStaysInTheEnsemble(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Samples", dir.toString(), "");
        UncertaintyEditorFlowTest.oneSubbasinRun(project);
        UncertaintyEditorFlowTest.uniformRates(project, "MC C", 1);
        UncertaintyEditorFlowTest.uniformRates(project, "MC D", 1);
        EnsembleAnalysis analysis = project.getEnsembleAnalysisManager().createAnalysis("Mc");
        analysis.setRunType(Messages.getString("EnsembleAnalysis_UncertaintyType"));
        analysis.addMember("MC C");
        analysis.addMember("MC D");
        DialogAnswers answers = DialogAnswers.start("MC E");
        ExplorerEditsFlowTest.computesPopup("MC D", "PE2_Popup_UncertaintyAnalysis_Rename");
        assertTrue(answers.finish());
        MainWindowFlowTest.waitForTasks();
        computeCurrent(analysis);
        assertEquals(List.of("MC C", "MC E", 0), List.of(analysis.getMemberNames().get(0), analysis.getMemberNames().get(1), analysis.getResult()));
        double rate = project.getMonteCarloManager().getAnalysis("MC E").getSampleValues().get(0)[0];
        double[] outlet = analysis.getMemberOutflow(2, "Outlet");
        assertEquals((10 - rate / 2) / 1.8, outlet[outlet.length - 1], 1e-6);
    }

    /**
     * The computed ensemble's Run 2 deleted from its popup, the ensemble computed again: its one
     * member Run 1 computes, the outlet its constant 10 (the deleted member stayed listed: the compute failed).
     */
    @Test
    void deletedRunLeavesTheEnsemble(@TempDir Path dir) throws Exception {
        computedEnsemble(dir);
        DialogAnswers answers = DialogAnswers.start("OK");
        ExplorerEditsFlowTest.computesPopup("Run 2", "PE2_Popup_Run_Delete");
        assertTrue(answers.finish());
        EnsembleAnalysis analysis = Hms.hmsEngine().project().getEnsembleAnalysisManager().getAnalysis("Members");
        computeCurrent(analysis);
        // the first member stored again, the second gone: the compute has ended
        waitFor(() -> analysis.getMemberOutflow(1, "Outlet") != null && analysis.getMemberOutflow(2, "Outlet") == null);
        assertEquals(List.of(List.of("Run 1"), 0, 10.0), List.of(analysis.getMemberNames(), analysis.getResult(), analysis.getMemberOutflow(1, "Outlet")[5]));
    }

    /** The same for a forecast: F25 deleted from its popup, the ensemble of F10 alone computes, its outlet 10. */
    @Test
    void deletedForecastLeavesTheEnsemble(@TempDir Path dir) throws Exception {
        EnsembleAnalysis analysis = computedForecasts(dir);
        DialogAnswers answers = DialogAnswers.start("OK");
        ExplorerEditsFlowTest.computesPopup("F25", "PE2_Popup_ForecastAlt_Delete");
        assertTrue(answers.finish());
        computeCurrent(analysis);
        // the first member stored again, the second gone: the compute has ended
        waitFor(() -> analysis.getMemberOutflow(1, "Outlet") != null && analysis.getMemberOutflow(2, "Outlet") == null);
        assertEquals(List.of(List.of("F10"), 0, 10.0), List.of(analysis.getMemberNames(), analysis.getResult(), analysis.getMemberOutflow(1, "Outlet")[5]));
    }

    /**
     * Compute > Create Forecast Alternative named F25 puts a new F25 in place of the old: set to S25
     * hourly to 05:00, the ensemble keeps it and computes it, its outlet 25 at 6 hours (it had lost F25).
     */
    @Test
    void replacedForecastStaysInTheEnsemble(@TempDir Path dir) throws Exception {
        EnsembleAnalysis analysis = computedForecasts(dir);
        hms.model.forecast.ForecastManager forecasts = Hms.hmsEngine().project().getForecastManager();
        hms.model.forecast.Forecast old = forecasts.getForecast("F25");
        DialogAnswers answers = DialogAnswers.start("F25");
        SwingUtilities.invokeLater(MainWindowFlowTest.actionItem(Hms.hmsFrame().getJMenuBar(), "CreateForecastAlternativeAction")::doClick);
        assertTrue(answers.finish());
        waitFor(() -> forecasts.getForecast("F25") != null && forecasts.getForecast("F25") != old);
        hms.model.forecast.Forecast forecast = forecasts.getForecast("F25");
        forecast.setBasinName("S25");
        forecast.setMetName(old.getMetName());
        forecast.setTimeWindow(old.getStartTime(), old.getForecastTime(), forecasts.getForecast("F10").getEndTime(), 60);
        computeCurrent(analysis);
        // the new F25 stored over the old one's 7 half hours: the compute has ended
        waitFor(() -> analysis.getMemberOutflow(2, "Outlet") != null && analysis.getMemberOutflow(2, "Outlet").length == 6);
        assertEquals(List.of("F10", "F25"), analysis.getMemberNames());
        assertEquals(List.of(0, 25.0), List.of(analysis.getResult(), analysis.getMemberOutflow(2, "Outlet")[5]));
    }

    /**
     * The same for an uncertainty analysis: MC D deleted from its popup, the ensemble of MC C
     * alone computes, its outlet ending at (10 - r/2) / 1.8 m³/s with MC C's sample r.
     */
    @Test
    void deletedUncertaintyLeavesTheEnsemble(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Samples", dir.toString(), "");
        UncertaintyEditorFlowTest.oneSubbasinRun(project);
        UncertaintyEditorFlowTest.uniformRates(project, "MC C", 1);
        UncertaintyEditorFlowTest.uniformRates(project, "MC D", 1);
        EnsembleAnalysis analysis = project.getEnsembleAnalysisManager().createAnalysis("Mc");
        analysis.setRunType(Messages.getString("EnsembleAnalysis_UncertaintyType"));
        analysis.addMember("MC C");
        analysis.addMember("MC D");
        DialogAnswers answers = DialogAnswers.start("OK");
        ExplorerEditsFlowTest.computesPopup("MC D", "PE2_Popup_UncertaintyAnalysis_Delete");
        assertTrue(answers.finish());
        computeCurrent(analysis);
        assertEquals(List.of(List.of("MC C"), 0), List.of(analysis.getMemberNames(), analysis.getResult()));
        double rate = project.getMonteCarloManager().getAnalysis("MC C").getSampleValues().get(0)[0];
        double[] outlet = analysis.getMemberOutflow(1, "Outlet");
        assertEquals((10 - rate / 2) / 1.8, outlet[outlet.length - 1], 1e-6);
    }

    /** The analysis chosen in the compute tree and computed with Compute Current, its tasks waited for. */
    private static void computeCurrent(EnsembleAnalysis analysis) throws Exception {
        JTree computes = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 1);
        waitFor(() -> rows(computes).contains(analysis.getName()));
        SwingUtilities.invokeAndWait(() -> MainWindowFlowTest.select(Hms.hmsFrame().getContentPane(), analysis.getName()));
        JMenuItem compute = MainWindowFlowTest.item(Messages.getString("CO_ComputeCurrent_L"));
        waitFor(compute::isEnabled);
        SwingUtilities.invokeAndWait(compute::doClick);
        waitFor(analysis::hasResults);
        MainWindowFlowTest.waitForTasks();
    }

    /** File > Save and File > Open of the project, then its analysis of that name chosen in the compute tree. */
    private static void reopened(String name) throws Exception {
        ResultsReopenFlowTest.save();
        Hms.hmsEngine().openProject(new File(Hms.hmsEngine().project().projectFileName()), new HashMap<>());
        JTree computes = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 1);
        waitFor(() -> rows(computes).contains(name));
        SwingUtilities.invokeAndWait(() -> MainWindowFlowTest.select(Hms.hmsFrame().getContentPane(), name));
    }

    /** Two members, each a source of constant flow (10, then 25) into the outlet, selected and computed from the main window. */
    private static void computedEnsemble(Path dir) throws Exception {
        computedEnsemble(dir, -1);
    }

    /**
     * Two members, each a source of constant flow (10, then 25) into the outlet, selected and
     * computed from the main window; Run 2's basin in that unit system (-1: the project's).
     */
    private static void computedEnsemble(Path dir, int secondUnits) throws Exception {
        Run first = MainWindowFlowTest.demoRun(dir, "Peaks");
        Project project = Hms.hmsEngine().project();
        for (String flow : List.of("10", "25")) {
            project.importBasin(Files.writeString(dir.resolve("S" + flow + ".basin"), String.join(System.lineSeparator(),
                    "Basin: S" + flow, "     Unit System: " + (flow.equals("25") ? secondUnits : -1), "End:", "",
                    "Source: In", "     Downstream: Outlet", "     Flow Method: Constant Flow",
                    "     Constant Flow: " + flow, "End:", "", "Junction: Outlet", "End:", "")).toString(), "S" + flow);
        }
        first.setBasinName("S10");
        Run second = project.getRunManager().copyRun(first.getName(), "Run 2");
        second.setBasinName("S25");
        EnsembleAnalysis analysis = project.getEnsembleAnalysisManager().createAnalysis("Members");
        analysis.addMember("Run 1");
        analysis.addMember("Run 2");
        // the store holds Run 1's outflow while Run 2 still computes: the compute task is waited for
        computeCurrent(analysis);
    }
}
