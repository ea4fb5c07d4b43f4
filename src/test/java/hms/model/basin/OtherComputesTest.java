/*
 * Checks the result sheets of computes other than a plain run: an optimization trial, a depth-area
 * analysis, an uncertainty analysis and a forecast. Before each test, a project is built whose
 * basin has a junction injecting 10 times the period into Outlet, along with a met model, a
 * five-hour hourly control and a run tying them together. Each test first checks that no compute
 * result exists yet, then computes its analysis. It then opens the global summary and time-series
 * table for Outlet through the shared assertion and compares them with the outlet's computed
 * outflow. After each test, the project, registry model and preferences node are cleared.
 */
package hms.model.basin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;
import hms.gui.results.ComputeFinder;
import hms.gui.results.GlobalSummaryFrame;
import hms.gui.results.TimeSeriesTableFrame;
import hms.gui.results.TimeSeriesTableModel;
import hms.model.GridListener;
import hms.model.ProgramSettings;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.data.DataGage;
import hms.model.data.ModelRegistry;
import hms.model.deptharea.DepthAreaAnalysis;
import hms.model.element.ComponentType;
import hms.model.element.ComputeResult;
import hms.model.element.ElementType;
import hms.model.element.Run;
import hms.model.forecast.Forecast;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.project.ControlHandle;

import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Results of the computes other than a simulation run: each kind is computed in a project whose
 * basin feeds an outlet with 10 times the period, and its global summary and time-series table
 * sheets (as Results > Global Summary / Time-Series Table open them) show what it computed. A
 * kind not yet computed opens no sheet.
 */
class OtherComputesTest {

    /** A junction whose combined inflow is 10 times the period. */
    static class Inflow extends JunctionElement {
        Inflow(Basin basin) {
            super("Inflow", 99, 0, basin, 0.0, 0.0, 0.0, 0.0);
        }

        /**
         * Resets at period 1 so repeated computes start fresh, sets the inflow to 10 times the
         * period, then lets the junction compute its outflow from it.
         */
        @Override
        public ComputeState runPeriod(int period, HecTime time, int interval) {
            if (period == 1) {
                resetForSimulation();
            }
            getInflowSeries().setValue(period, 10.0 * period);
            return computePeriodInternal(period, time, interval);
        }
    }

    /**
     * These fields are set in makeProject for each test and torn down in closeProject, so the
     * tests share no state.
     */
    private ProjectManager manager;
    private Preferences node;
    private Project project;
    private Basin basin;

    /** Basin Upper: Inflow > Outlet; run "Run 1" over five one-hour steps. */
    @BeforeEach
    void makeProject(@TempDir Path dir) throws Exception {
        node = Preferences.userRoot().node("hms-test-" + System.nanoTime());
        ModelRegistry.setModel(new GridListener(new ProgramSettings(node)));
        manager = new ProjectManager(node);
        project = manager.createProject("Alpha", dir.toString(), "");
        basin = project.createNewBasin("Upper", "", false).acquire();
        basin.createElement("Outlet", ElementType.JUNCTION);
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
        // A result of 0 means the injected junction now drains into Outlet; it is not one of the
        // basin's created elements.
        assertEquals(0, new Inflow(basin).linkTo(basin.getElement("Outlet"), true));
    }

    @AfterEach
    void closeProject() throws Exception {
        manager.setProject(null);
        ModelRegistry.setModel(null);
        node.removeNode();
    }

    /** Opens the sheets of the compute and checks them against the outlet's computed outflow. */
    private void assertSheetsShowOutlet(ComponentType type, String name, int steps) {
        ComputeResult compute = ComputeFinder.find(project, type, name);
        GlobalSummaryFrame global = new GlobalSummaryFrame(compute, List.of("Outlet"));
        // The expected summary value is 10 × steps, the flow of the last step and the largest in
        // the increasing series, formatted with two decimals as the sheet shows it.
        assertEquals(String.format(Locale.ENGLISH, "%.2f", 10.0 * steps), global.getTableModel().getValueAt(0, 1));
        TimeSeriesTableModel table = new TimeSeriesTableFrame(compute, "Outlet").getTableModel();
        // The table has one row more than the steps, so period p is read at row p.
        assertEquals(steps + 1, table.getRowCount());
        for (int period = 1; period <= steps; period++) {
            // Column 2 must match both the outlet's computed outflow and 10 times the period,
            // which ties the sheet to the compute's own results.
            assertEquals(String.format(Locale.ENGLISH, "%.2f", basin.getElement("Outlet").getOutflow().getValue(period)),
                    table.getValueAt(period, 2));
            assertEquals(String.format(Locale.ENGLISH, "%.2f", 10.0 * period), table.getValueAt(period, 2));
        }
    }

    @Test
    void trialSheetsShowItsRun() {
        // The trial optimizes Run 1 at Outlet.
        project.getOptimizationManager().createTrial("Trial 1", "Run 1", "Outlet");
        // the outlet observes a flow of 10 times the period, which a trial needs
        DataGage gage = ModelRegistry.getGageManager().addGage("Obs", "", hms.model.data.GageType.FLOW_GAGE);
        gage.setIntervalValue(60, false);
        TimeSeriesContainer series = new TimeSeriesContainer();
        // Hourly values from 0000 make the value at hour p equal 10p, the same as the injected
        // inflow.
        series.values = new double[] { 0, 10, 20, 30, 40, 50 };
        series.numberValues = 6;
        series.startTime = new HecTime("01Jan2020", "0000").value();
        series.interval = 60;
        series.units = "CFS";
        series.type = "INST-VAL";
        gage.getSeriesFor(gage.getDataSource().getActiveVariant()).write(series);
        basin.getElement("Outlet").setObservedFlowGage("Obs");
        // A null result before the compute shows that an uncomputed trial has no result to open a
        // sheet from.
        assertNull(ComputeFinder.find(project, ComponentType.TRIAL, "Trial 1"));
        assertEquals(0, project.getOptimizationManager().getOptimization("Trial 1").compute());
        assertSheetsShowOutlet(ComponentType.TRIAL, "Trial 1", 5);
    }

    @Test
    void depthAreaSheetsShowItsRun() {
        project.getDepthAreaAnalysisManager().createAnalysis("Depth 1");
        // The analysis is fetched back from the manager to set its run and element.
        DepthAreaAnalysis analysis = project.getDepthAreaAnalysisManager().getAnalysis("Depth 1", false);
        analysis.setRunName("Run 1");
        analysis.addElement("Outlet");
        assertNull(ComputeFinder.find(project, ComponentType.DEPTH_AREA, "Depth 1"));
        assertEquals(0, analysis.compute());
        assertSheetsShowOutlet(ComponentType.DEPTH_AREA, "Depth 1", 5);
    }

    @Test
    void uncertaintySheetsShowItsSamples() {
        // The uncertainty analysis samples Run 1 at Outlet.
        project.getMonteCarloManager().createAnalysis("Uncertainty 1", "Run 1", "Outlet").setTimeout(2);
        assertNull(ComputeFinder.find(project, ComponentType.MONTE_CARLO, "Uncertainty 1"));
        assertEquals(0, project.getMonteCarloManager().getAnalysis("Uncertainty 1").compute());
        assertSheetsShowOutlet(ComponentType.MONTE_CARLO, "Uncertainty 1", 5);
    }

    @Test
    void forecastSheetsShowItsOwnWindow() {
        Forecast forecast = project.getForecastManager().createForecast("Forecast 1");
        forecast.setBasinName("Upper");
        forecast.setMetName("Met");
        // Three hourly steps run from the first time to the last, so the forecast's sheets show 3
        // steps rather than the run's 5.
        forecast.setTimeWindow(new HecTime("01Jan2020", "0000"), new HecTime("01Jan2020", "0200"),
                new HecTime("01Jan2020", "0300"), 60);
        assertNull(ComputeFinder.find(project, ComponentType.FORECAST, "Forecast 1"));
        assertEquals(0, forecast.compute());
        assertSheetsShowOutlet(ComponentType.FORECAST, "Forecast 1", 3);
    }
}
