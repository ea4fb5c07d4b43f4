package hms;

import static hms.MainWindowFlowTest.find;
import static hms.MainWindowFlowTest.item;
import static hms.MainWindowFlowTest.select;
import static hms.MainWindowFlowTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;
import hms.copy.ProjectSaveTask;
import hms.gui.DialogAnswers;
import hms.gui.results.GlobalSummaryFrame;
import hms.gui.results.TimeSeriesTableFrame;
import hms.gui.results.TrialSummaryModel;
import hms.model.NumericMethodParameter;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.Reach;
import hms.model.basin.Reservoir;
import hms.model.basin.RouteMethod;
import hms.model.basin.SubbasinElement;
import hms.model.basin.clark.ClarkTransform;
import hms.model.basin.loss.LossParameters;
import hms.model.basin.mesh.TransformMethod;
import hms.model.basin.reservoir.BasinOutflowType;
import hms.model.basin.reservoir.InitialCondition;
import hms.model.basin.reservoir.ModifiedPulsRoute;
import hms.model.data.DataGage;
import hms.model.data.GageType;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedDataType;
import hms.model.data.SeriesKind;
import hms.model.data.TableData;
import hms.model.data.TimeSeriesRecord;
import hms.model.data.distribution.DistributionType;
import hms.model.element.ElementType;
import hms.model.element.Run;
import hms.model.montecarlo.MonteCarloAnalysis;
import hms.model.optimization.ObjectiveFunction;
import hms.model.optimization.SearchMethod;
import hms.model.optimization.Trial;
import hms.util.PropertyEntry;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * An optimization trial computed from the main window (selected in the compute tree, Compute >
 * Compute Current): without observed flow at its element the message list reports it; with the
 * outlet's observed flow made at a constant rate of 4 MM/HR it moves the rate from 1 toward 4.
 */
class TrialComputeFlowTest {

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

    private static void computeSelected(String name) throws Exception {
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), name));
        JMenuItem compute = item(Messages.getString("CO_ComputeCurrent_L"));
        waitFor(compute::isEnabled);
        SwingUtilities.invokeAndWait(compute::doClick);
    }

    /** The outlet's outflow of "Run 1" at the rate of 4 is its observed flow "Obs" (not yet observed); the rate is set to 1. */
    static Basin observedRun(Project project) throws Exception {
        SubbasinElement sub = UncertaintyEditorFlowTest.oneSubbasinRun(project);
        observe(project, sub.getBasin());
        sub.getLossComponent().setValue(LossParameters.CONSTANT_RATE, 1.0);
        return sub.getBasin();
    }

    /** Computes "Run 1" and makes the outlet's outflow the flow gage "Obs". */
    private static void observe(Project project, Basin basin) throws Exception {
        assertEquals(0, project.getRunManager().getRun("Run 1").compute());
        TimeSeriesRecord outflow = basin.getElement("Outlet").getOutflow();
        TimeSeriesContainer series = new TimeSeriesContainer();
        series.values = new double[outflow.size()];
        for (int i = 0; i < series.values.length; i++) {
            series.values[i] = outflow.getValue(i);
        }
        series.numberValues = series.values.length;
        series.startTime = new HecTime("01Jan2020", "0000").value();
        series.interval = 30;
        series.units = "M3/S";
        series.type = "INST-VAL";
        DataGage gage = ModelRegistry.getGageManager().addGage("Obs", "", GageType.FLOW_GAGE);
        gage.setIntervalValue(30, false);
        gage.getSeriesFor(gage.getDataSource().getActiveVariant()).write(series);
    }

    @Test
    void trialMovesTheRateTowardTheObservedFlow(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Trials", dir.toString(), "");
        Basin basin = observedRun(project);

        Trial blind = project.getOptimizationManager().createTrial("Blind", "Run 1", "Outlet");
        blind.addParameter("S-1", LossParameters.CONSTANT_RATE, 0.0, 8.0);
        JTextArea messages = (JTextArea) find(Hms.hmsFrame().getContentPane(), JTextArea.class, 0);
        SwingUtilities.invokeAndWait(() -> messages.setText(""));
        computeSelected("Blind");
        waitFor(() -> messages.getText().contains("45001"));
        assertTrue(messages.getText().contains("45001"), messages.getText());

        basin.getElement("Outlet").setObservedFlowGage("Obs");
        Trial trial = project.getOptimizationManager().createTrial("Fit", "Run 1", "Outlet");
        trial.setObjectiveFunction(ObjectiveFunction.SUM_SQUARED_RESIDUALS);
        trial.addParameter("S-1", LossParameters.CONSTANT_RATE, 0.0, 8.0);
        computeSelected("Fit");
        waitFor(trial::hasResults);
        assertEquals(4.0, trial.getParameters().get(0).getOptimizedValue(), 0.05);
        assertTrue(trial.getObjectiveAfter() < 0.01 * trial.getObjectiveBefore());

        // the percent error in peak, straight in the rate, leads the univariate gradient search there too
        ((SubbasinElement) basin.getElement("S-1")).getLossComponent().setValue(LossParameters.CONSTANT_RATE, 1.0);
        Trial peak = project.getOptimizationManager().createTrial("Peak", "Run 1", "Outlet");
        peak.setObjectiveFunction(ObjectiveFunction.PERCENT_ERROR_PEAK);
        peak.addParameter("S-1", LossParameters.CONSTANT_RATE, 0.0, 8.0);
        computeSelected("Peak");
        waitFor(peak::hasResults);
        assertEquals(4.0, peak.getParameters().get(0).getOptimizedValue(), 0.05);
        MainWindowFlowTest.waitForTasks();
    }

    /**
     * A trial chosen in the compute tree and renamed from its popup (Fit to Fitted) stays current: the
     * compute box shows "Trial Fitted", Compute > Trial Settings is on and Compute Current moves the
     * rate from 1 to the observed 4 (the box kept "Trial Fit" and Trial Settings was off).
     */
    @Test
    void renamedTrialStaysCurrent(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Renames", dir.toString(), "");
        observedRun(project).getElement("Outlet").setObservedFlowGage("Obs");
        project.getOptimizationManager().createTrial("Fit", "Run 1", "Outlet").addParameter("S-1", LossParameters.CONSTANT_RATE, 0.0, 8.0);
        DialogAnswers answers = DialogAnswers.start("Fitted");
        ExplorerEditsFlowTest.computesPopup("Fit", "PE2_Popup_OptTrial_Rename");
        assertTrue(answers.finish());
        String entry = Messages.getString("MainFrame_CurrentCompute_Trial") + " Fitted";
        waitFor(() -> entry.equals(MainWindowFlowTest.computeBox().getSelectedItem()));
        assertEquals(List.of(entry, true), List.of(MainWindowFlowTest.computeBox().getSelectedItem(),
                ResultsFlowTest.enabledItem("TrialSettingsAction").isEnabled()));
        SwingUtilities.invokeAndWait(item(Messages.getString("CO_ComputeCurrent_L"))::doClick);
        Trial trial = project.getOptimizationManager().getOptimization("Fitted");
        waitFor(trial::hasResults);
        assertEquals(4.0, trial.getParameters().get(0).getOptimizedValue(), 0.05);
        MainWindowFlowTest.waitForTasks();
    }

    /** A trial of the initial loss by the default peak-weighted RMS moves it from 1 to the 5 of the observed flow (it stopped at 10). */
    @Test
    void trialFitsTheInitialLoss(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Losses", dir.toString(), "");
        SubbasinElement sub = (SubbasinElement) observedRun(project).getElement("S-1");
        sub.getBasin().getElement("Outlet").setObservedFlowGage("Obs");
        sub.getLossComponent().setValue(LossParameters.CONSTANT_RATE, 4.0);
        sub.getLossComponent().setValue(LossParameters.INITIAL_LOSS, 1.0);
        Trial trial = project.getOptimizationManager().createTrial("Loss", "Run 1", "Outlet");
        trial.addParameter("S-1", LossParameters.INITIAL_LOSS, 0.0, 20.0);
        computeSelected("Loss");
        waitFor(trial::hasResults);
        assertEquals(5.0, trial.getParameters().get(0).getOptimizedValue(), 0.05);
        MainWindowFlowTest.waitForTasks();
    }

    /**
     * A univariate gradient trial started at the rate's lower limit 0 moves it to the 4 of the
     * observed flow (it stayed at 0: its point below the limit gave the objective at 0). The sum of
     * squared residuals at 0: six steps of 4 MM/HR more runoff on 1 KM2, 1.111 M3/S each, 6 x 1.111^2 = 7.407.
     */
    @Test
    void trialFromTheLowerLimitFitsTheRate(@TempDir Path dir) throws Exception {
        Trial trial = rateTrialFromZero(dir, ObjectiveFunction.SUM_SQUARED_RESIDUALS, 8.0);
        assertEquals(7.407, trial.getObjectiveBefore(), 0.001);
        assertEquals(4.0, trial.getParameters().get(0).getOptimizedValue(), 0.05);
    }

    /**
     * The same trial from 0 within 0 to 5 by the percent error in volume (straight in the rate: its
     * f'' there comes out not positive) moves the rate to the observed 4, where the error is 0 (it
     * stayed at 5e-6: its step of 1e-6 of the range was only halved). At 0: 60 MM of rain less the 5
     * MM initial loss is 55 MM, at 4 less 4 MM/HR x 3 HR more is 43 MM; (55 - 43) / 43 = 27.9 %.
     */
    @Test
    void trialFromZeroByThePercentErrorInVolumeFitsTheRate(@TempDir Path dir) throws Exception {
        Trial trial = rateTrialFromZero(dir, ObjectiveFunction.PERCENT_ERROR_VOLUME, 5.0);
        assertEquals(27.907, trial.getObjectiveBefore(), 0.001);
        assertEquals(4.0, trial.getParameters().get(0).getOptimizedValue(), 0.05);
    }

    /**
     * A trial computed by the sum of squared residuals, then set to the percent error in peak by
     * Compute > Trial Settings: Results > Global Summary labels its figures (7.4074 before, as
     * above) with the function they were computed by.
     */
    @Test
    void summaryLabelsTheFiguresWithTheirObjective(@TempDir Path dir) throws Exception {
        Trial trial = rateTrialFromZero(dir, ObjectiveFunction.SUM_SQUARED_RESIDUALS, 8.0);
        DialogAnswers form = DialogAnswers.start((Consumer<JOptionPane>) pane ->
                ((JComboBox<?>) find(pane, JComboBox.class, 4)).setSelectedItem(ObjectiveFunction.PERCENT_ERROR_PEAK));
        SwingUtilities.invokeLater(ResultsFlowTest.enabledItem("TrialSettingsAction")::doClick);
        assertTrue(form.finish());
        waitFor(() -> trial.getObjectiveFunction() == ObjectiveFunction.PERCENT_ERROR_PEAK);
        TrialSummaryModel sheet = ResultsFlowTest.open("GlobalSummaryAction", GlobalSummaryFrame.class).getTrialModel();
        assertEquals(List.of("SUM_SQUARED_RESIDUALS", "7.4074"), List.of(sheet.getValueAt(1, 1), sheet.getValueAt(1, 2)));
    }

    /** The same trial set to the percent error in peak, then renamed from its popup: its figures keep the function they were computed by. */
    @Test
    void renamedTrialKeepsTheObjectiveOfItsFigures(@TempDir Path dir) throws Exception {
        rateTrialFromZero(dir, ObjectiveFunction.SUM_SQUARED_RESIDUALS, 8.0).setObjectiveFunction(ObjectiveFunction.PERCENT_ERROR_PEAK);
        DialogAnswers answers = DialogAnswers.start("Fitted");
        ExplorerEditsFlowTest.computesPopup("Rate", "PE2_Popup_OptTrial_Rename");
        assertTrue(answers.finish());
        waitFor(() -> Hms.hmsEngine().project().getOptimizationManager().getOptimization("Fitted") != null);
        MainWindowFlowTest.waitForTasks();
        Trial renamed = Hms.hmsEngine().project().getOptimizationManager().getOptimization("Fitted");
        assertEquals(List.of(ObjectiveFunction.SUM_SQUARED_RESIDUALS, 7.407), List.of(renamed.getComputedObjective(),
                Math.round(renamed.getObjectiveBefore() * 1000.0) / 1000.0));
    }

    /** A computed trial of the observed run's constant rate from 0 (limits 0 to the upper one) by the objective. */
    private static Trial rateTrialFromZero(Path dir, ObjectiveFunction objective, double upper) throws Exception {
        Project project = Hms.hmsEngine().createProject("Rates", dir.toString(), "");
        SubbasinElement sub = (SubbasinElement) observedRun(project).getElement("S-1");
        sub.getBasin().getElement("Outlet").setObservedFlowGage("Obs");
        sub.getLossComponent().setValue(LossParameters.CONSTANT_RATE, 0.0);
        Trial trial = project.getOptimizationManager().createTrial("Rate", "Run 1", "Outlet");
        trial.setObjectiveFunction(objective);
        trial.addParameter("S-1", LossParameters.CONSTANT_RATE, 0.0, upper);
        computeSelected("Rate");
        waitFor(trial::hasResults);
        MainWindowFlowTest.waitForTasks();
        return trial;
    }

    /** A trial's compute of a run that names a Save State saves no state; the run's own compute saves it, under the run's name. */
    @Test
    void trialLeavesItsRunsSaveState(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Saves", dir.toString(), "");
        observedRun(project).getElement("Outlet").setObservedFlowGage("Obs");
        project.getRunManager().getRun("Run 1").setSaveState("End");
        Trial trial = project.getOptimizationManager().createTrial("Saver", "Run 1", "Outlet");
        trial.addParameter("S-1", LossParameters.CONSTANT_RATE, 0.0, 8.0);
        computeSelected("Saver");
        waitFor(trial::hasResults);
        assertNull(project.snapshotAlbum().getSnapshot("End"));
        computeSelected("Run 1");
        waitFor(() -> project.snapshotAlbum().getSnapshot("End") != null);
        String index = Files.readString(dir.resolve("basinStates").resolve("Saves.stateIndex"));
        assertTrue(index.contains("Run ID: Run 1"), index);
        MainWindowFlowTest.waitForTasks();
    }

    /** A parameter name no method of the element has is reported by a trial and by an uncertainty analysis, which keep no results. */
    @Test
    void misspelledParameterIsReported(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Misspelled", dir.toString(), "");
        observedRun(project).getElement("Outlet").setObservedFlowGage("Obs");
        Trial trial = project.getOptimizationManager().createTrial("Typo", "Run 1", "Outlet");
        trial.addParameter("S-1", "Constant Rat", 0.0, 8.0);
        MonteCarloAnalysis analysis = project.getMonteCarloManager().createAnalysis("Typos", "Run 1", "Outlet");
        analysis.addParameter("S-1", "Constant Rat", DistributionType.CONSTANT).getDistribution()
                .applyShifts(new ArrayList<>(List.of(new PropertyEntry("Location", "4"))));
        JTextArea messages = (JTextArea) find(Hms.hmsFrame().getContentPane(), JTextArea.class, 0);
        for (String name : new String[] {"Typo", "Typos"}) {
            SwingUtilities.invokeAndWait(() -> messages.setText(""));
            computeSelected(name);
            waitFor(() -> messages.getText().contains("45003"));
            assertTrue(messages.getText().contains("45003"), messages.getText());
        }
        assertTrue(!trial.hasResults() && !analysis.hasResults());
        MainWindowFlowTest.waitForTasks();
    }

    /** A trial whose run is deleted from its popup and computed from Compute > Compute Current says so in the message list (it said nothing). */
    @Test
    void trialOfADeletedRunIsReported(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("NoRun", dir.toString(), "");
        observedRun(project).getElement("Outlet").setObservedFlowGage("Obs");
        project.getOptimizationManager().createTrial("Fit", "Run 1", "Outlet").addParameter("S-1", LossParameters.CONSTANT_RATE, 0.0, 8.0);
        DialogAnswers answers = DialogAnswers.start(JOptionPane.OK_OPTION);
        ExplorerEditsFlowTest.computesPopup("Run 1", "PE2_Popup_Run_Delete");
        assertTrue(answers.finish());
        JTextArea messages = (JTextArea) find(Hms.hmsFrame().getContentPane(), JTextArea.class, 0);
        SwingUtilities.invokeAndWait(() -> messages.setText(""));
        computeSelected("Fit");
        waitFor(() -> messages.getText().contains("Run 1"));
        assertTrue(messages.getText().contains("\"Fit\": its simulation run \"Run 1\""), messages.getText());
        MainWindowFlowTest.waitForTasks();
    }

    /** An uncertainty analysis whose run is deleted from its popup and computed from Compute > Compute Current says so (it said nothing). */
    @Test
    void analysisOfADeletedRunIsReported(@TempDir Path dir) throws Exception {
        UncertaintyEditorFlowTest.oneSubbasinRun(Hms.hmsEngine().createProject("NoRunMC", dir.toString(), ""));
        UncertaintyEditorFlowTest.uniformRates(Hms.hmsEngine().project(), "Spread", 2);
        DialogAnswers answers = DialogAnswers.start(JOptionPane.OK_OPTION);
        ExplorerEditsFlowTest.computesPopup("Run 1", "PE2_Popup_Run_Delete");
        assertTrue(answers.finish());
        JTextArea messages = (JTextArea) find(Hms.hmsFrame().getContentPane(), JTextArea.class, 0);
        SwingUtilities.invokeAndWait(() -> messages.setText(""));
        computeSelected("Spread");
        waitFor(() -> messages.getText().contains("Run 1"));
        assertTrue(messages.getText().contains("\"Spread\": its simulation run \"Run 1\""), messages.getText());
        MainWindowFlowTest.waitForTasks();
    }

    /**
     * A trial of a Clark subbasin's "Time of Concentration" (as the basin file names it) starts at
     * its 2 HR and moves it to the 1 HR of the observed flow (it was reported misspelled, 45003).
     */
    @Test
    void trialFitsClarksTimeOfConcentration(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Clarks", dir.toString(), "");
        SubbasinElement sub = UncertaintyEditorFlowTest.oneSubbasinRun(project);
        ClarkTransform clark = (ClarkTransform) sub.setTransformMethod(TransformMethod.CLARK);
        clark.setTc(new HecDouble(1.0));
        clark.setStorage(new HecDouble(1.0));
        observe(project, sub.getBasin());
        sub.getBasin().getElement("Outlet").setObservedFlowGage("Obs");
        clark.setTc(new HecDouble(2.0));
        Trial trial = project.getOptimizationManager().createTrial("Tc", "Run 1", "Outlet");
        trial.addParameter("S-1", "Time of Concentration", 0.5, 4.0);
        computeSelected("Tc");
        waitFor(trial::isComplete);
        MainWindowFlowTest.waitForTasks();
        assertEquals(List.of(0, 2.0), List.of(trial.getResult(), trial.getParameters().get(0).getStartValue()));
        assertEquals(1.0, trial.getParameters().get(0).getOptimizedValue(), 0.05);
    }

    /** A trial of a reach's Muskingum K moves it toward the K of the observed flow (the reach's parameters were not reached). */
    @Test
    void reachTrialMovesMuskingumK(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Routes", dir.toString(), "");
        SubbasinElement sub = UncertaintyEditorFlowTest.oneSubbasinRun(project);
        Basin basin = sub.getBasin();
        Reach reach = (Reach) basin.createElement("Reach-1", ElementType.REACH);
        reach.setRouteMethod(RouteMethod.MUSKINGUM);
        sub.unlink(basin.getElement("Outlet"));
        assertEquals(0, sub.linkTo(reach, true));
        assertEquals(0, reach.linkTo(basin.getElement("Outlet"), true));
        for (String[] value : new String[][] {{"Muskingum K", "2"}, {"Muskingum x", "0.2"}, {"Muskingum Steps", "4"}}) {
            assertEquals(0, reach.fillParameter(new NumericMethodParameter(value[0], new ParamRange()),
                    new HecDouble(Double.parseDouble(value[1]))));
        }
        observe(project, basin);
        basin.getElement("Outlet").setObservedFlowGage("Obs");
        reach.fillParameter(new NumericMethodParameter("Muskingum K", new ParamRange()), new HecDouble(1.0));
        Trial trial = project.getOptimizationManager().createTrial("Route", "Run 1", "Outlet");
        trial.setSearchMethod(SearchMethod.NELDER_MEAD);
        trial.addParameter("Reach-1", "Muskingum K", 0.5, 5.0);
        computeSelected("Route");
        waitFor(trial::hasResults);
        assertEquals(2.0, trial.getParameters().get(0).getOptimizedValue(), 0.05);
        MainWindowFlowTest.waitForTasks();
    }

    /** A Nelder-Mead trial with the initial loss locked at 5 (limits 5 to 5) moves the rate from 1 to 4 (it gave NaN: the simplex had no width in the loss). */
    @Test
    void nelderMeadTrialKeepsALockedParameter(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Locks", dir.toString(), "");
        observedRun(project).getElement("Outlet").setObservedFlowGage("Obs");
        Trial trial = project.getOptimizationManager().createTrial("Lock", "Run 1", "Outlet");
        trial.setSearchMethod(SearchMethod.NELDER_MEAD);
        trial.addParameter("S-1", LossParameters.CONSTANT_RATE, 0.0, 8.0);
        trial.addParameter("S-1", LossParameters.INITIAL_LOSS, 5.0, 5.0);
        computeSelected("Lock");
        waitFor(trial::hasResults);
        MainWindowFlowTest.waitForTasks();
        assertEquals(List.of(4.0, 5.0), trial.getParameters().stream().map(p -> Math.round(p.getOptimizedValue() * 100) / 100.0).toList());
    }

    /** A trial of a reservoir's initial storage (its basin-file name) moves it toward the storage of the observed flow; it failed with a NullPointerException. */
    @Test
    void reservoirTrialMovesInitialStorage(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Pools", dir.toString(), "");
        SubbasinElement sub = UncertaintyEditorFlowTest.oneSubbasinRun(project);
        Basin basin = sub.getBasin();
        TableData table = ModelRegistry.getPairedDataManager().createTable("Pond SO",
                PairedDataType.STORAGE_OUTFLOW_TABLE);
        table.setValues(new HecDoubleArray(new double[] {0, 1000, 2000, 4000}),
                new HecDoubleArray(new double[] {0, 20, 50, 150}));
        table.setUnits("THOU M3", "M3/S", false);
        Reservoir pond = (Reservoir) basin.createElement("Pond", ElementType.RESERVOIR);
        ModifiedPulsRoute route = (ModifiedPulsRoute) pond
                .setRouteMethod(BasinOutflowType.MODIFIED_PULS);
        route.setStorageOutflowTable("Pond SO");
        route.setInitialCondition(InitialCondition.INITIAL_STORAGE, 2000.0);
        sub.unlink(basin.getElement("Outlet"));
        assertEquals(0, sub.linkTo(pond, true));
        assertEquals(0, pond.linkTo(basin.getElement("Outlet"), true));
        observe(project, basin);
        basin.getElement("Outlet").setObservedFlowGage("Obs");
        route.setInitialCondition(InitialCondition.INITIAL_STORAGE, 1000.0);
        Trial trial = project.getOptimizationManager().createTrial("Pool", "Run 1", "Outlet");
        trial.setSearchMethod(SearchMethod.NELDER_MEAD);
        trial.addParameter("Pond", "Initial Storage", 0.0, 4000.0);
        computeSelected("Pool");
        waitFor(trial::hasResults);
        assertEquals(2000.0, trial.getParameters().get(0).getOptimizedValue(), 20.0);
        MainWindowFlowTest.waitForTasks();
    }

    /**
     * Run 1 leaves S-1's loss out of its store; trial "Fit L" of it moves the rate to 4 and S-1's
     * Time-Series Table shows the trial's own loss at 03:00, 4 MM/HR x 0.5 HR = 2.00 (10 - 8.00
     * excess). Once Run 2 (all series) computed at the user's rate 1, its table shows 0.50, and the
     * trial's still shows its own loss 2.00 and excess 8.00 (it showed Run 2's 0.50, then no loss).
     */
    @Test
    void trialTableTakesNoLaterComputesSeries(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Tables", dir.toString(), "");
        observedRun(project).getElement("Outlet").setObservedFlowGage("Obs");
        ResultsUnitsFlowTest.outputControl("S-1", SeriesKind.PRECIP_LOSS, 0, false);
        Trial trial = project.getOptimizationManager().createTrial("Fit L", "Run 1", "Outlet");
        trial.addParameter("S-1", LossParameters.CONSTANT_RATE, 0.0, 8.0);
        computeSelected("Fit L");
        waitFor(trial::hasResults);
        assertEquals(List.of("2.00", "8.00"), atThree("Fit L", "PRECIP-LOSS", "PRECIP-EXCESS"));
        Run second = project.getRunManager().createRun("Run 2");
        second.setBasinName("Upper");
        second.setMetName("Met");
        second.setControlName("Jan");
        MainWindowFlowTest.computeSelected(second);
        assertEquals(List.of("0.50"), atThree("Run 2", "PRECIP-LOSS"));
        assertEquals(List.of("2.00", "8.00"), atThree("Fit L", "PRECIP-LOSS", "PRECIP-EXCESS"));
    }

    /**
     * S-1 renamed Sub-A from its popup: the trial and the uncertainty analysis fitting and sampling
     * at S-1 list, save and compute Sub-A: the rate moves from 1 to the observed 4, and the 4th
     * outflow of a sample at rate r is (10 - r / 2) * 1000 / 1800 M3/S (both stopped with 45003).
     */
    @Test
    void trialAndAnalysisFollowTheirRenamedSubbasin(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Followed", dir.toString(), "");
        observedRun(project).getElement("S-1").setObservedFlowGage("Obs");
        Trial trial = project.getOptimizationManager().createTrial("Fit", "Run 1", "S-1");
        trial.addParameter("S-1", LossParameters.CONSTANT_RATE, 0.0, 8.0);
        MonteCarloAnalysis analysis = UncertaintyEditorFlowTest.uniformRates(project, "MC T", 2);
        analysis.setSettingB("S-1");
        JTree components = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 0);
        waitFor(() -> MainWindowFlowTest.rows(components).contains("S-1"));
        DialogAnswers answers = DialogAnswers.start("Sub-A");
        MainWindowFlowTest.popup(components, "S-1", "PE1_Popup_Subbasin_Rename");
        assertTrue(answers.finish());
        JTree computes = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 1);
        waitFor(() -> MainWindowFlowTest.rows(computes).contains("Sub-A - Constant Rate"));
        assertEquals(2, Collections.frequency(MainWindowFlowTest.rows(computes), "Sub-A - Constant Rate"));
        computeSelected("Fit");
        waitFor(trial::hasResults);
        assertEquals(4.0, trial.getParameters().get(0).getOptimizedValue(), 0.05);
        computeSelected("MC T");
        waitFor(analysis::hasResults);
        double rate = analysis.getSampleValues().get(0)[0];
        assertEquals((10.0 - rate / 2) * 1000.0 / 1800.0, analysis.getSampleOutflows().get(0)[3], 1e-9);
        assertEquals(0, new ProjectSaveTask(Hms.hmsEngine(), false, project.getName(), project.getName()).call());
        String saved = Files.readString(dir.resolve("Followed.trial")) + Files.readString(dir.resolve("Followed.uncertainty"));
        assertTrue(saved.contains("Element: Sub-A") && saved.contains("Parameter: Sub-A, Constant Rate") && !saved.contains("S-1"), saved);
        MainWindowFlowTest.waitForTasks();
    }

    /**
     * S-1 renamed Sub-A from its popup, then Sub-B by the basin popup's Rename Basin Elements (its
     * own dialog, no explorer command): the compute tree lists the parameters of the trial and of
     * the uncertainty analysis as "Sub-B - Constant Rate" (both kept "Sub-A - Constant Rate").
     */
    @Test
    void computeTreeFollowsElementsRenamedInTheirDialog(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Relabelled", dir.toString(), "");
        observedRun(project);
        project.getOptimizationManager().createTrial("Fit", "Run 1", "Outlet").addParameter("S-1", LossParameters.CONSTANT_RATE, 0.0, 8.0);
        UncertaintyEditorFlowTest.uniformRates(project, "MC T", 2);
        JTree components = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 0);
        waitFor(() -> MainWindowFlowTest.rows(components).contains("S-1"));
        DialogAnswers answers = DialogAnswers.start("Sub-A");
        MainWindowFlowTest.popup(components, "S-1", "PE1_Popup_Subbasin_Rename");
        assertTrue(answers.finish());
        MainWindowFlowTest.waitForRows("Sub-A - Constant Rate");
        answers = DialogAnswers.start((Consumer<JOptionPane>) pane -> ((JTable) find(pane, JTable.class, 0)).setValueAt("Sub-B", 0, 1));
        MainWindowFlowTest.popup(components, "Upper", "PE1_Popup_Basin_Rename_Basin_Elements");
        assertTrue(answers.finish());
        JTree computes = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 1);
        waitFor(() -> MainWindowFlowTest.rows(computes).contains("Sub-B - Constant Rate"));
        assertEquals(List.of(2, 0), List.of(Collections.frequency(MainWindowFlowTest.rows(computes), "Sub-B - Constant Rate"),
                Collections.frequency(MainWindowFlowTest.rows(computes), "Sub-A - Constant Rate")));
    }

    /** The values at 03:00 (row 6) of the columns headed by those C parts in S-1's Time-Series Table of the compute. */
    private static List<String> atThree(String compute, String... parts) throws Exception {
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), compute));
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "S-1"));
        TimeSeriesTableFrame sheet = ResultsFlowTest.open("ElementTimeSeriesAction", TimeSeriesTableFrame.class);
        TableModel table = sheet.getTableModel();
        List<String> values = new ArrayList<>();
        for (String part : parts) {
            for (int c = 0; c < table.getColumnCount(); c++) {
                if (table.getColumnName(c).startsWith(part + " ")) {
                    values.add(String.valueOf(table.getValueAt(6, c)));
                }
            }
        }
        SwingUtilities.invokeAndWait(sheet::dispose);
        return values;
    }
}
