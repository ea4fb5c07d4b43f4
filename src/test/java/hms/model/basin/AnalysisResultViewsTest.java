package hms.model.basin;

import static hms.GisMenuFlowTest.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hec.heclib.util.HecTime;
import hms.Hms;
import hms.Messages;
import hms.gui.BaseDialog;
import hms.gui.DialogAnswers;
import hms.gui.actions.DepthAreaPointTableAction;
import hms.gui.actions.ForecastParameterAction;
import hms.gui.results.ResultViews;
import hms.gui.results.TimeSeriesTableFrame;
import hms.model.NumericMethodParameter;
import hms.model.Project;
import hms.model.basin.baseflow.BaseflowMethod;
import hms.model.data.ModelRegistry;
import hms.model.deptharea.DepthAreaAnalysis;
import hms.model.element.ComponentType;
import hms.model.element.ElementType;
import hms.model.element.Run;
import hms.model.forecast.Forecast;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.montecarlo.MonteCarloAnalysis;
import hms.model.optimization.ObjectiveFunction;
import hms.model.optimization.SearchMethod;
import hms.model.optimization.Trial;
import hms.model.project.ControlHandle;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Results and Compute menus' views of the analysis kinds on the main window: an uncertainty
 * analysis's samples and statistics sheets and Tools > Parameter Sample show the peak outflow of
 * its element in each sample,
 * Compare Results shows the run's outflow from its store, a trial's settings form applies what is
 * typed, and a depth-area analysis's point table shows the time series of its element.
 */
class AnalysisResultViewsTest {

    @Test
    void uncertaintyAndDepthAreaViewsOpenFromTheirMenus(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Hms.main(new String[0]);
        for (int i = 0; i < 100 && !Hms.hmsFrame().isShowing(); i++) {
            Thread.sleep(100);
        }
        try {
            Project project = Hms.hmsEngine().createProject("Views", dir.toString(), "");
            Basin basin = project.createNewBasin("Upper", "", false).acquire();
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
            assertEquals(0, new OtherComputesTest.Inflow(basin).linkTo(basin.getElement("Outlet"), true));

            MonteCarloAnalysis analysis = project.getMonteCarloManager().createAnalysis("Uncertainty 1", "Run 1", "Outlet");
            analysis.setTimeout(2);
            // the explorer lists no uncertainty analyses yet: it is made current as selecting it does
            ModelRegistry.setComputeSpecification(analysis, null);
            assertEquals(0, analysis.compute());
            ResultViews.UncertaintyFrame samples = open(Messages.getString("CO_UncertaintySamples_L"), ResultViews.UncertaintyFrame.class);
            assertEquals(2, samples.getTableModel().getRowCount());
            assertEquals("50.00", samples.getTableModel().getValueAt(1, 1));
            ResultViews.UncertaintyFrame stats = open(Messages.getString("CO_UncertaintyStatistics_L"), ResultViews.UncertaintyFrame.class);
            assertEquals("2", stats.getTableModel().getValueAt(0, 1));
            assertEquals("50.00", stats.getTableModel().getValueAt(1, 1));
            // Tools > Parameter Sample of the current analysis: a row per sample with its peak
            JMenuItem sample = item(Hms.hmsFrame().getJMenuBar(), "TM_ParameterSample_L");
            SwingUtilities.invokeAndWait(sample::doClick);
            Window sampleView = null;
            for (Window w : Window.getWindows()) {
                if (w instanceof BaseDialog d && d.isShowing()) {
                    sampleView = d;
                }
            }
            JTable sampleTable = find(sampleView, JTable.class);
            assertEquals(2, sampleTable.getRowCount());
            assertEquals("50.00", sampleTable.getValueAt(1, 1));
            SwingUtilities.invokeAndWait(sampleView::dispose);

            // Results > Compare Results of the outlet selected: the run's outflow as its store holds it
            // (from its own compute: the analysis's samples keep theirs apart)
            assertEquals(0, run.compute());
            SwingUtilities.invokeAndWait(() -> Hms.hmsDialogManager().showResults("CompareResults",
                    ComponentType.RUN, "Run 1", List.of("Outlet")));
            ResultViews.CompareResultsFrame compare = sheet(ResultViews.CompareResultsFrame.class);
            assertEquals("Run 1", compare.getTableModel().getValueAt(0, 0));
            assertEquals("50.00", compare.getTableModel().getValueAt(0, 1));

            // Compute > Trial Settings of the current trial: the search method, objective function
            // and step count chosen in its form apply
            Trial trial = project.getOptimizationManager().createTrial("Trial 1", "Run 1", "Outlet");
            ModelRegistry.setComputeSpecification(trial, null);
            JMenuItem settings = item(Hms.hmsFrame().getJMenuBar(), Messages.getString("CO_TrialSettings_L"));
            DialogAnswers form = DialogAnswers.start((Consumer<JOptionPane>) pane -> {
                JTextField steps = find(pane, JTextField.class);
                steps.setText("25");
                for (Component c : steps.getParent().getComponents()) {
                    if (c instanceof JComboBox<?> box) {
                        box.setSelectedItem(SearchMethod.NELDER_MEAD);
                        box.setSelectedItem(ObjectiveFunction.PEAK_WEIGHTED_RMS);
                    }
                }
            });
            SwingUtilities.invokeLater(() -> settings.getAction().actionPerformed(null));
            Assertions.assertTrue(form.finish());
            for (int i = 0; i < 50 && trial.getMaxSteps() != 25; i++) {
                Thread.sleep(100);
            }
            assertEquals(25, trial.getMaxSteps());
            assertEquals(SearchMethod.NELDER_MEAD, trial.getSearchMethod());
            assertEquals(ObjectiveFunction.PEAK_WEIGHTED_RMS, trial.getObjectiveFunction());

            project.getDepthAreaAnalysisManager().createAnalysis("Depth 1");
            DepthAreaAnalysis depthArea = project.getDepthAreaAnalysisManager().getAnalysis("Depth 1", false);
            depthArea.setRunName("Run 1");
            depthArea.addElement("Outlet");
            ModelRegistry.setComputeSpecification(depthArea, null);
            assertEquals(0, depthArea.compute());
            // the Results menu is rebuilt for the current compute's kind elsewhere: its
            // Select Point > Time-Series Table entry's action is run as the entry runs it
            SwingUtilities.invokeAndWait(() -> new DepthAreaPointTableAction().actionPerformed(null));
            TimeSeriesTableFrame table = sheet(TimeSeriesTableFrame.class);
            assertEquals("30.00", table.getTableModel().getValueAt(3, 2));
        } finally {
            SwingUtilities.invokeAndWait(() -> Hms.hmsFrame().dispose());
        }
    }

    /**
     * Compute > Initial Baseflow and Reservoirs of the current forecast give the subbasin and the
     * reservoir of its basin the values typed in their tables; a forecast parameter editor entry
     * opens the method's parameter table of the forecast's basin.
     */
    @Test
    void forecastInitialConditionViewsApplyWhatIsTyped(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Hms.main(new String[0]);
        for (int i = 0; i < 100 && !Hms.hmsFrame().isShowing(); i++) {
            Thread.sleep(100);
        }
        try {
            Project project = Hms.hmsEngine().createProject("Forecasts", dir.toString(), "");
            Basin basin = project.createNewBasin("Upper", "", false).acquire();
            SubbasinElement sub = (SubbasinElement) basin.createElement("S", ElementType.SUBBASIN);
            sub.setBaseflowMethod(BaseflowMethod.RECESSION);
            Reservoir pond = (Reservoir) basin.createElement("Pond", ElementType.RESERVOIR);
            pond.readProperties(new ArrayList<>());
            project.addMetProxy(new MetProxy(new MetModel("Met")));
            Forecast forecast = project.getForecastManager().createForecast("Forecast 1");
            forecast.setBasinName("Upper");
            forecast.setMetName("Met");
            ModelRegistry.setComputeSpecification(forecast, null);

            type("CO_ForecastInitialBaseflow_L", "12");
            assertEquals(12.0, sub.getBaseflowParameters().getValue("Initial Discharge", 0.0), 1e-9);
            type("CO_ForecastReservoirs_L", "40");
            assertEquals(40.0, pond.findComputationAncestor().getParameterInfo(new NumericMethodParameter(
                    pond.findComputationAncestor().getInitialType(), null)).value(), 1e-9);

            Set<Window> before = new HashSet<>(Arrays.asList(Window.getWindows()));
            SwingUtilities.invokeAndWait(() -> new ForecastParameterAction(
                    Messages.get("CO_ForecastParameter_Baseflow") + " Linear Reservoir").actionPerformed(null));
            Window table = null;
            for (Window w : Window.getWindows()) {
                if (!before.contains(w) && w.isShowing()) {
                    table = w;
                }
            }
            assertNotNull(table);
            SwingUtilities.invokeAndWait(table::dispose);
        } finally {
            SwingUtilities.invokeAndWait(() -> Hms.hmsFrame().dispose());
        }
    }

    /** Runs the entry's action and types the value into the first row of the table it shows. */
    private static void type(String text, String value) throws Exception {
        JMenuItem item = item(Hms.hmsFrame().getJMenuBar(), text);
        assertNotNull(item, text);
        DialogAnswers form = DialogAnswers.start((Consumer<JOptionPane>) pane ->
                find(pane, JTable.class).setValueAt(value, 0, 3));
        SwingUtilities.invokeLater(() -> item.getAction().actionPerformed(null));
        Assertions.assertTrue(form.finish(), text);
        // the values typed apply on the event thread once the dialog has closed
        SwingUtilities.invokeAndWait(() -> { });
    }

    /**
     * Runs the menu entry's action as the entry runs it (its enabling follows the selection of
     * the current compute, which the main window handles elsewhere) and returns the sheet of that
     * kind it opened.
     */
    private static <T extends JInternalFrame> T open(String text, Class<T> kind) throws Exception {
        JMenuItem item = item(Hms.hmsFrame().getJMenuBar(), text);
        assertNotNull(item, text);
        SwingUtilities.invokeAndWait(() -> item.getAction().actionPerformed(null));
        return sheet(kind);
    }

    /** The sheet of that kind on the main window's desktop, closed. */
    private static <T extends JInternalFrame> T sheet(Class<T> kind) throws Exception {
        Object[] found = new Object[1];
        SwingUtilities.invokeAndWait(() -> found[0] = find(Hms.hmsFrame().getContentPane(), kind));
        assertNotNull(found[0], kind.getName());
        SwingUtilities.invokeAndWait(((JInternalFrame) found[0])::dispose);
        return kind.cast(found[0]);
    }

    private static JMenuItem item(MenuElement menu, String text) {
        for (MenuElement e : menu.getSubElements()) {
            if (e instanceof JMenuItem m && text.equals(m.getText())) {
                return m;
            }
            JMenuItem found = item(e, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
