/*
 * Runs the application, builds a small project with a basin, a met model, a control, a run and an
 * observed flow gage, then selects several computes of one kind in the compute tree and clicks
 * Compute in the first one's popup. assertComputed waits until every compute has results and the
 * expected compute windows show the Done text. It then checks that those windows' titles, sorted,
 * equal the expected names and that every status reads Done. Each test ends by disposing the
 * compute windows and the main frame. A further test computes the current compute through
 * ComputeCurrentAction and checks it the same way.
 */
package hms.gui.explorer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;
import hms.Hms;
import hms.MainWindowFlowTest;
import hms.Messages;
import hms.gui.ApplyParamDialog;
import hms.gui.BasinDialog;
import hms.gui.DataDialog;
import hms.gui.DepthAreaDialog;
import hms.gui.ItemDialog;
import hms.gui.actions.ComputeCurrentAction;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.data.DataGage;
import hms.model.data.GageType;
import hms.model.data.ModelRegistry;
import hms.model.deptharea.DepthAreaAnalysis;
import hms.model.element.ComputeResult;
import hms.model.element.ElementType;
import hms.model.element.Run;
import hms.model.forecast.Forecast;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.project.ControlHandle;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Several computes selected in the explorer's compute tree compute one after another from the
 * Compute entry of their popup, each with its compute window (003's batch tasks): trials
 * (ApplyItemsTask), forecasts (DeleteItemsTask), depth-area analyses (ImportAllTask) and computes
 * of several kinds (ProgressBatchTask). Compute > Compute Current computes the current compute
 * with its window (LocationDialogTask).
 */
class ExplorerComputeBatchTest {

    /** A project with basin Upper (Junction-1 > Outlet, the outlet observing a flow), met Met, control Jan and run Run 1. */
    private static Project makeProject(Path dir) throws Exception {
        // The display check sits in makeProject, so every test that calls it is skipped when there
        // is no display.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Hms.main(new String[0]);
        for (int i = 0; i < 100 && !Hms.hmsFrame().isShowing(); i++) {
            Thread.sleep(100);
        }
        Project project = Hms.hmsEngine().createProject("Batches", dir.toString(), "");
        Basin basin = project.createNewBasin("Upper", "", false).acquire();
        basin.createElement("Outlet", ElementType.JUNCTION);
        basin.createElement("Junction-1", ElementType.JUNCTION);
        // Junction-1 drains to Outlet, which is the element given the observed flow gage further
        // down.
        basin.connect("Junction-1", "Outlet", true);
        project.addMetProxy(new MetProxy(new MetModel("Met")));
        // From 0000 to 0500 at 60 minutes gives five intervals and six time points.
        ControlHandle control = project.createNewControl("Jan", "", false);
        control.setStartTime(new HecTime("01Jan2020", "0000"));
        control.setEndTime(new HecTime("01Jan2020", "0500"));
        control.setTimeInterval(60);
        project.saveControl();
        Run run = project.getRunManager().createRun("Run 1");
        run.setBasinName("Upper");
        run.setMetName("Met");
        run.setControlName("Jan");
        DataGage gage = ModelRegistry.getGageManager().addGage("Obs", "", GageType.FLOW_GAGE);
        // The gage's hourly interval, like the series' own interval, matches the control's, and
        // the series' six values from 0000 fill the whole window, rising by 10 CFS each hour.
        gage.setIntervalValue(60, false);
        TimeSeriesContainer series = new TimeSeriesContainer();
        series.values = new double[] { 0, 10, 20, 30, 40, 50 };
        series.numberValues = 6;
        series.startTime = new HecTime("01Jan2020", "0000").value();
        series.interval = 60;
        series.units = "CFS";
        series.type = "INST-VAL";
        // The series is written to the gage's active variant, the one its data source uses.
        gage.getSeriesFor(gage.getDataSource().getActiveVariant()).write(series);
        basin.getElement("Outlet").setObservedFlowGage("Obs");
        return project;
    }

    private static Forecast forecast(Project project, String name) {
        Forecast forecast = project.getForecastManager().createForecast(name);
        forecast.setBasinName("Upper");
        forecast.setMetName("Met");
        // The three times and the 60-minute step all fall inside the control window of 0000 to
        // 0500.
        forecast.setTimeWindow(new HecTime("01Jan2020", "0000"), new HecTime("01Jan2020", "0200"),
                new HecTime("01Jan2020", "0300"), 60);
        return forecast;
    }

    @Test
    void selectedTrialsComputeInTurn(@TempDir Path dir) throws Exception {
        Project project = makeProject(dir);
        List<ComputeResult> computes = new ArrayList<>();
        for (String name : List.of("Trial 1", "Trial 2")) {
            project.getOptimizationManager().createTrial(name, "Run 1", "Outlet");
            computes.add(project.getOptimizationManager().getOptimization(name));
        }
        // Trials open ApplyParamDialog windows, and both trial names must end up showing as Done.
        computeFromPopup("compute_optimization", ApplyParamDialog.class, computes);
    }

    @Test
    void selectedForecastsComputeInTurn(@TempDir Path dir) throws Exception {
        Project project = makeProject(dir);
        computeFromPopup("compute_forecast_alt", ItemDialog.class,
                List.of(forecast(project, "Forecast 1"), forecast(project, "Forecast 2")));
    }

    @Test
    void selectedDepthAreaAnalysesComputeInTurn(@TempDir Path dir) throws Exception {
        Project project = makeProject(dir);
        List<ComputeResult> computes = new ArrayList<>();
        for (String name : List.of("Depth 1", "Depth 2")) {
            project.getDepthAreaAnalysisManager().createAnalysis(name);
            DepthAreaAnalysis analysis = project.getDepthAreaAnalysisManager().getAnalysis(name, false);
            analysis.setRunName("Run 1");
            analysis.addElement("Outlet");
            computes.add(analysis);
        }
        // each window but the last closes once its analysis computed (003's DepthAreaDialogTask)
        computeFromPopup("compute_depth_area", DepthAreaDialog.class, computes, List.of("Depth 2"));
    }

    @Test
    void computesOfSeveralKindsComputeInTurn(@TempDir Path dir) throws Exception {
        Project project = makeProject(dir);
        // A run and a forecast are computed together from the run's Compute entry, and both open
        // BasinDialog windows.
        computeFromPopup("compute_run", BasinDialog.class,
                List.of(project.getRunManager().getRun("Run 1"), forecast(project, "Forecast 1")));
    }

    @Test
    void computeCurrentComputesWithItsWindow(@TempDir Path dir) throws Exception {
        Project project = makeProject(dir);
        Forecast forecast = forecast(project, "Forecast 1");
        // Making the forecast the current compute is what ComputeCurrentAction acts on; the action
        // is run on the event thread.
        ModelRegistry.setComputeSpecification(forecast, ExplorerComputeBatchTest.class);
        try {
            SwingUtilities.invokeAndWait(() -> new ComputeCurrentAction().actionPerformed(null));
            assertComputed(List.of(forecast), BasinDialog.class, List.of("Forecast 1"));
        } finally {
            close();
        }
    }

    /** Selects the computes in the compute tree and clicks the Compute entry of the first one's popup. */
    private static void computeFromPopup(String command, Class<? extends JDialog> window, List<? extends ComputeResult> computes)
            throws Exception {
        // With no list of shown windows given, every compute's name is expected, sorted to match
        // the TreeMap order used in assertComputed.
        computeFromPopup(command, window, computes, computes.stream().map(ComputeResult::getName).sorted().toList());
    }

    private static void computeFromPopup(String command, Class<? extends JDialog> window, List<? extends ComputeResult> computes,
            List<String> shown) throws Exception {
        try {
            ExplorerController controller = Hms.hmsFrame().getExplorer().getController();
            // Waiting for the last compute's node, up to 5 seconds, comes before any node lookup.
            String last = computes.get(computes.size() - 1).getName();
            for (int i = 0; i < 50 && controller.getComputeTree().findTopNode(last) == null; i++) {
                Thread.sleep(100);
            }
            JMenuItem[] compute = new JMenuItem[1];
            SwingUtilities.invokeAndWait(() -> {
                DepthAreaTree tree = controller.getComputeTree();
                TreePath[] paths = new TreePath[computes.size()];
                for (int i = 0; i < paths.length; i++) {
                    // Every compute's node is selected, so the popup built for the first node acts
                    // on all of them.
                    paths[i] = new TreePath(tree.findTopNode(computes.get(i).getName()).getPath());
                }
                tree.setSelectionPaths(paths);
                controller.tree = tree;
                // When more than one entry has the command, the last one in the menu wins.
                for (Component c : new ExplorerPopupMenu(controller).createMenu(tree.findTopNode(computes.get(0).getName()), 1)
                        .getComponents()) {
                    if (c instanceof JMenuItem m && command.equals(m.getActionCommand())) {
                        compute[0] = m;
                    }
                }
            });
            // The click is made outside the event-thread task above, through ExplorerRenameTest's
            // click helper.
            ExplorerRenameTest.click(compute[0]);
            assertComputed(computes, window, shown);
        } finally {
            close();
        }
    }

    /** Waits for the computes' results; the windows of the kind left showing then say they are done. */
    private static void assertComputed(List<? extends ComputeResult> computes, Class<? extends JDialog> window,
            List<String> shown) throws Exception {
        // The loop polls up to 200 times at 100 ms each, about 20 seconds, for every compute to
        // have results.
        for (int i = 0; i < 200 && !computes.stream().allMatch(ComputeResult::hasResults); i++) {
            Thread.sleep(100);
        }
        assertTrue(computes.stream().allMatch(ComputeResult::hasResults));
        // each compute's window says it is done once its task has ended
        MainWindowFlowTest.waitLong(() -> Arrays.stream(Window.getWindows()).filter(w -> window.isInstance(w) && w.isShowing()
                && Messages.getString("DAD_Done").equals(((JLabel) ((JDialog) w).getContentPane().getComponent(1)).getText()))
                .count() == shown.size());
        // A TreeMap keyed by window title gives the titles in sorted order, so they compare
        // directly with the sorted list of expected names.
        TreeMap<String, String> status = new TreeMap<>();
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                if (window.isInstance(w) && w.isShowing()) {
                    JDialog d = (JDialog) w;
                    status.put(d.getTitle(), ((JLabel) d.getContentPane().getComponent(1)).getText());
                }
            }
        });
        assertEquals(shown, new ArrayList<>(status.keySet()));
        assertTrue(status.values().stream().allMatch(Messages.getString("DAD_Done")::equals), status.toString());
    }

    /** Closes the compute windows and the main window. */
    private static void close() throws Exception {
        // Every showing DataDialog or DepthAreaDialog is disposed, and then the main frame, all in
        // one event-thread task.
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof DataDialog || w instanceof DepthAreaDialog) {
                    w.dispose();
                }
            }
            Hms.hmsFrame().dispose();
        });
    }
}
