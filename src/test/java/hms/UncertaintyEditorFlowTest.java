/*
 * Drives the running main window through Swing to check uncertainty analyses from editing to
 * compute. Each test builds its own project in a temporary directory with the shared one-subbasin
 * builder. It then gives the subbasin's constant rate a distribution, either through the compute
 * tree's popup and UncertaintyPanel or directly on the model. Finally it computes, from the
 * Compute Current menu item or with MonteCarloRunTask, and checks the sampled rates, outflows or
 * reported messages. The window is started once for the class, shared by all tests and disposed
 * after them. Tree selection, field lookup and component access run on the event thread through
 * the helpers here and in MainWindowFlowTest.
 */
package hms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;
import hms.copy.ProjectSaveTask;
import hms.gui.DialogAnswers;
import hms.gui.editor.UncertaintyPanel;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.SubbasinElement;
import hms.model.basin.greenampt.LossMethodType;
import hms.model.basin.loss.LossParameters;
import hms.model.data.distribution.DistributionType;
import hms.model.data.distribution.GammaDistributionData;
import hms.model.data.distribution.KappaDistributionData;
import hms.model.data.distribution.NormalDistributionData;
import hms.model.data.distribution.ProbabilityDistribution;
import hms.model.data.distribution.TriangularDistributionData;
import hms.model.data.distribution.UniformDistributionData;
import hms.model.element.ElementType;
import hms.model.element.Run;
import hms.model.met.MetDataset;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.met.frequency.PrecipComputation;
import hms.model.montecarlo.MonteCarloAnalysis;
import hms.model.project.ControlHandle;
import hms.tasks.MonteCarloRunTask;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * The uncertainty editor from the main window: selecting an uncertain parameter in the compute
 * tree shows UncertaintyPanel; a uniform distribution chosen there with its limits is the one the
 * analysis's samples are drawn from.
 */
class UncertaintyEditorFlowTest {

    @BeforeAll
    static void start() throws Exception {
        // An assumption rather than an assertion, so on a machine without a display the whole
        // class is skipped instead of failing when Hms.main tries to open its frame.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Hms.main(new String[0]);
        // Every test looks up components in this frame's content pane, so none may start before
        // the frame is showing.
        MainWindowFlowTest.waitFor(() -> Hms.hmsFrame().isShowing());
    }

    @AfterAll
    static void close() throws Exception {
        // Disposes only when a frame exists, and does so on the event thread like every other
        // touch of the window.
        if (Hms.hmsFrame() != null) {
            SwingUtilities.invokeAndWait(() -> Hms.hmsFrame().dispose());
        }
    }

    /** A project's basin "Upper" (subbasin S-1, initial-constant loss, rate 4, to junction Outlet), met
    "Met" with 10 MM each half hour, control "Jan" and run "Run 1"; gives the subbasin. */
    static SubbasinElement oneSubbasinRun(Project project) throws Exception {
        // Unit system 2 is SI per the overload's comment, so the tests' depths and outflows are in
        // MM and M3/S.
        return oneSubbasinRun(project, 2);
    }

    /** The same in the unit system (1 U.S., 2 SI): its area 1 and loss 5 and 4 in the basin's units. */
    static SubbasinElement oneSubbasinRun(Project project, int unitSystem) throws Exception {
        Basin basin = project.createNewBasin("Upper", "", false).acquire();
        basin.setUnitSystem(unitSystem);
        SubbasinElement sub = (SubbasinElement) basin.createElement("S-1", ElementType.SUBBASIN);
        sub.setArea(new HecDouble(1.0));
        LossParameters loss = (LossParameters) sub.setLossRateMethod(LossMethodType.INITIAL_CONSTANT);
        loss.setValue(LossParameters.INITIAL_LOSS, 5.0);
        loss.setValue(LossParameters.CONSTANT_RATE, 4.0);
        loss.setValue(LossParameters.PERCENT_IMPERVIOUS, 0.0);
        basin.createElement("Outlet", ElementType.JUNCTION);
        // A nonzero result from linking S-1 to Outlet stops the setup here, before any met,
        // control or run is built on a broken basin.
        assertEquals(0, sub.linkTo(basin.getElement("Outlet"), true));
        HecTime start = new HecTime("01Jan2020", "0000");
        MetModel met = new MetModel("Met");
        MetDataset dataset = new MetDataset(met, sub);
        PrecipComputation rain = new PrecipComputation(2, dataset);
        dataset.setComputation(rain);
        met.addRecord(dataset);
        // 0000 to 0300 at a 30-minute interval is 6 steps, which the loop fills at indexes 1 to 6
        // with 10 each, 60 in all.
        rain.getOutput().setTimeWindow(start, new HecTime("01Jan2020", "0300"), 30);
        for (int i = 1; i <= 6; i++) {
            rain.getOutput().setValue(i, 10.0);
        }
        project.addMetProxy(new MetProxy(met));
        // The control repeats the met data's window and interval, and is saved before the run
        // refers to it by name.
        ControlHandle control = project.createNewControl("Jan", "", false);
        control.setStartTime(start);
        control.setEndTime(new HecTime("01Jan2020", "0300"));
        control.setTimeInterval(30);
        project.saveControl();
        // The run joins basin, met and control only by name; every analysis in this class is
        // created on "Run 1" at "Outlet".
        Run run = project.getRunManager().createRun("Run 1");
        run.setBasinName("Upper");
        run.setMetName("Met");
        run.setControlName("Jan");
        return sub;
    }

    @Test
    void editorSetsTheDistributionTheSamplesDrawFrom(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Spread", dir.toString(), "");
        oneSubbasinRun(project);
        MonteCarloAnalysis analysis = project.getMonteCarloManager().createAnalysis("Rates", "Run 1", "Outlet");
        // The timeout carries the sample count here, as in uniformRates: the compute below is
        // checked for exactly 20 sample rows.
        analysis.setTimeout(20);
        // Index 1 among the JTrees is the compute tree. Its tab is selected next so the tree is
        // showing and its rows can be found and clicked.
        JTree computes = (JTree) MainWindowFlowTest.find(Hms.hmsFrame().getContentPane(), JTree.class, 1);
        MainWindowFlowTest.waitFor(() -> MainWindowFlowTest.rows(computes).contains("Rates"));
        JTabbedPane tabs = (JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, computes);
        SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(1));
        // the analysis's popup Add Parameter: S-1's constant rate, normal (mean 4, deviation 0.5)
        DialogAnswers answers = DialogAnswers.start((Consumer<JOptionPane>) pane -> {
            ((JComboBox<?>) MainWindowFlowTest.find(pane, JComboBox.class, 0)).setSelectedItem("S-1");
            ((JTextField) MainWindowFlowTest.find(pane, JTextField.class, 0)).setText(LossParameters.CONSTANT_RATE);
            ((JComboBox<?>) MainWindowFlowTest.find(pane, JComboBox.class, 1)).setSelectedItem(DistributionType.NORMAL);
        }, (Consumer<JOptionPane>) pane -> {
            // The second dialog takes the normal's values; field finds each box by the showing
            // label placed just before it.
            field(pane, "Mean").setText("4");
            field(pane, "Standard Deviation").setText("0.5");
        });
        // The popup's Add Parameter item opens both dialogs in turn, and the consumers passed to
        // DialogAnswers fill each one.
        MainWindowFlowTest.popup(computes, "Rates", "PE2_Popup_UncertaintyAnalysis_AddParam");
        // The answers must report success before the model is inspected; the new parameter is at
        // index 0 because it is the analysis's only one.
        assertTrue(answers.finish());
        assertTrue(analysis.getParameters().get(0).getDistribution() instanceof NormalDistributionData);
        // Same object as analysis; the later checks read the panel's edits through it.
        MonteCarloAnalysis reopened = analysis;

        // A parameter's tree row is its element name, " - ", then the parameter name, here "S-1 -
        // " followed by the constant rate's name.
        String row = "S-1 - " + LossParameters.CONSTANT_RATE;
        MainWindowFlowTest.waitFor(() -> select(row));
        UncertaintyPanel[] panel = new UncertaintyPanel[1];
        // A one-element array lets the lambda hand out the panel; find yields null until the panel
        // is shown, so waitFor keeps polling.
        MainWindowFlowTest.waitFor(() -> (panel[0] = (UncertaintyPanel) MainWindowFlowTest.find(
                Hms.hmsFrame().getContentPane(), UncertaintyPanel.class, 0)) != null);
        assertNotNull(panel[0]);
        // An empty task queued behind the panel's pending events, so the panel has finished
        // filling before its combo and fields are read.
        SwingUtilities.invokeAndWait(() -> { });
        SwingUtilities.invokeAndWait(() -> {
            // the parameter's own distribution shows first
            JComboBox<?> distribution = (JComboBox<?>) MainWindowFlowTest.find(panel[0], JComboBox.class, 0);
            // The combo lists localized names from Messages, not DistributionType values, so
            // choices are compared and set by those strings.
            assertEquals(Messages.getString("UncertaintyParm_Simple_Normal"), distribution.getSelectedItem());
            // the distributions the Add dialog offers, empirical with them
            assertEquals(DistributionType.values().length - 1, distribution.getItemCount());
            assertEquals(4.0, Double.parseDouble(field(panel[0], Messages.getString("Mean")).getText()));
            // Choosing uniform shows the minimum and maximum boxes; field only matches showing
            // labels, so boxes of the hidden normal layout are not picked.
            distribution.setSelectedItem(Messages.getString("UncertaintyParm_Simple_Uniform"));
            field(panel[0], Messages.getString("Minimum")).setText("2");
            field(panel[0], Messages.getString("Maximum")).setText("3");
            // Apply writes the edits into the analysis's parameter. Doing it in the same
            // event-thread task as the edits means the model reads below see them.
            MainWindowFlowTest.findButton(panel[0], Messages.getString("Global_Apply")).doClick();
        });
        // The cast fails if Apply did not replace the normal distribution with a uniform one.
        UniformDistributionData uniform = (UniformDistributionData) reopened.getParameters().get(0).getDistribution();
        assertEquals(2.0, uniform.getMinimum().doubleValue());
        assertEquals(3.0, uniform.getMaximum().doubleValue());

        // Runs the analysis directly, not through the menu; a result of 0 is required before the
        // samples are read.
        assertEquals(0, new MonteCarloRunTask("Rates").execute());
        assertEquals(20, reopened.getSampleValues().size());
        Set<Double> rates = new HashSet<>();
        for (double[] values : reopened.getSampleValues()) {
            assertTrue(values[0] >= 2.0 && values[0] <= 3.0, "rate " + values[0]);
            rates.add(values[0]);
        }
        // 20 distinct rates: every one of the 20 samples drew its own value, with no repeats.
        assertEquals(20, rates.size());
    }

    /** A triangular distribution with no maximum gives no value: Compute Current reports it and keeps no samples. */
    @Test
    void distributionLackingAValueFailsTheCompute(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Lacking", dir.toString(), "");
        oneSubbasinRun(project);
        MonteCarloAnalysis analysis = project.getMonteCarloManager().createAnalysis("Open", "Run 1", "Outlet");
        TriangularDistributionData triangle = (TriangularDistributionData)
                analysis.addParameter("S-1", LossParameters.CONSTANT_RATE, DistributionType.TRIANGULAR).getDistribution();
        triangle.setMinimum(new HecDouble(2.0));
        triangle.setMostLikely(new HecDouble(3.0));
        JTextArea messages = (JTextArea) MainWindowFlowTest.find(Hms.hmsFrame().getContentPane(), JTextArea.class, 0);
        // Cleared so the error code found below can only come from this compute.
        SwingUtilities.invokeAndWait(() -> messages.setText(""));
        // Selecting the analysis row is what enables Compute Current; both are polled because the
        // tree and menu update asynchronously.
        MainWindowFlowTest.waitFor(() -> select("Open"));
        JMenuItem compute = MainWindowFlowTest.item(Messages.getString("CO_ComputeCurrent_L"));
        MainWindowFlowTest.waitFor(compute::isEnabled);
        SwingUtilities.invokeAndWait(compute::doClick);
        // Waits for the error code to appear, then asserts it again so a failure prints the whole
        // message text.
        MainWindowFlowTest.waitFor(() -> messages.getText().contains("45002"));
        assertTrue(messages.getText().contains("45002"), messages.getText());
        // The failed compute must leave no results behind.
        assertTrue(!analysis.hasResults());
    }

    /**
     * Compute Current of an analysis of 18 samples: they draw from one stream, so the 1st and 18th
     * are apart (drawn with generators seeded by the analysis's name and the sample's index, they
     * came within 1e-5 of each other for any name).
     */
    @Test
    void samplesDrawFromOneStream(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Stream", dir.toString(), "");
        oneSubbasinRun(project);
        // 18 samples drawn uniformly between 2 and 3, so the 1st and 18th rates being more than
        // 1e-3 apart is the expected case.
        MonteCarloAnalysis analysis = uniformRates(project, "Draws", 18);
        MainWindowFlowTest.waitFor(() -> select("Draws"));
        JMenuItem compute = MainWindowFlowTest.item(Messages.getString("CO_ComputeCurrent_L"));
        MainWindowFlowTest.waitFor(compute::isEnabled);
        SwingUtilities.invokeAndWait(compute::doClick);
        // The menu compute runs in the background, so the samples are read only once the analysis
        // reports results.
        MainWindowFlowTest.waitFor(analysis::hasResults);
        double first = analysis.getSampleValues().get(0)[0];
        double last = analysis.getSampleValues().get(17)[0];
        assertTrue(Math.abs(first - last) > 1e-3, first + " " + last);
    }

    /**
     * Compute Current of a gamma rate (shape 2, scale 0.25) shifted by 3: every sample's rate is 3
     * more than its gamma draw, so at least 3 (the shift was kept but not drawn with, giving rates
     * below 3); its outflow at the 4th step is (10 - rate / 2) * 1000 / 1800 M3/S.
     */
    @Test
    void samplesTakeTheDistributionsShift(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Shifted", dir.toString(), "");
        oneSubbasinRun(project);
        MonteCarloAnalysis analysis = project.getMonteCarloManager().createAnalysis("Shift", "Run 1", "Outlet");
        analysis.setTimeout(10);
        GammaDistributionData gamma = (GammaDistributionData)
                analysis.addParameter("S-1", LossParameters.CONSTANT_RATE, DistributionType.GAMMA).getDistribution();
        gamma.setShape(new HecDouble(2.0));
        gamma.setScale(new HecDouble(0.25));
        // The value set here is the distribution's shift of 3 named in the comment above, added to
        // each gamma draw.
        gamma.setValue(new HecDouble(3.0));
        MainWindowFlowTest.waitFor(() -> select("Shift"));
        JMenuItem compute = MainWindowFlowTest.item(Messages.getString("CO_ComputeCurrent_L"));
        MainWindowFlowTest.waitFor(compute::isEnabled);
        SwingUtilities.invokeAndWait(compute::doClick);
        MainWindowFlowTest.waitFor(analysis::hasResults);
        // Results can appear before the compute's tasks end, so the reads wait for those tasks
        // too.
        MainWindowFlowTest.waitForTasks();
        assertEquals(10, analysis.getSampleValues().size());
        for (int i = 0; i < 10; i++) {
            double rate = analysis.getSampleValues().get(i)[0];
            assertTrue(rate >= 3.0, "rate " + rate);
            // Index 3 is the 4th half-hour step: 10 MM of rain less rate / 2 MM of loss, times
            // 1000 / 1800. For a rate of 3.2, (10 - 1.6) x 1000 / 1800 = 4.6667.
            assertEquals((10.0 - rate / 2) * 1000.0 / 1800.0, analysis.getSampleOutflows().get(i)[3], 1e-9);
        }
    }

    /**
     * A kappa rate (location 1, scale 0.5) of a zero shape is Hosking's limit: with k 0.1, h 0 the GEV
     * x(F) = 1 + 0.5 / 0.1 (1 - (-ln F)^0.1), below 1 + 0.5 / 0.1 = 6, of median 1 + 5 (1 - 0.693147^0.1)
     * = 1 + 5 x 0.035988 = 1.1799; with k 0, h 0.5 x(F) = 1 - 0.5 ln((1 - F^0.5) / 0.5), above
     * 1 + 0.5 ln 0.5 = 0.6534, of median 1 - 0.5 ln(0.292893 / 0.5) = 1 - 0.5 x -0.534800 = 1.2674.
     * Their densities there F' = t^(1/k - 1) F / 0.5 = 0.693147 / 0.964012 x 0.5 / 0.5 = 0.7190 (t = 0.693147^0.1)
     * and F^0.5 e^(-(x - 1) / 0.5) / 0.5 = 0.707107 x 0.585786 / 0.5 = 0.8284. The analysis computes its
     * 10 samples within those bounds (either zero gave 0/0, and ERROR 45002).
     */
    @ParameterizedTest
    @CsvSource({ "Gev, 0.1, 0.0, -Infinity, 6.0, 1.1799, 0.7190", "Limit, 0.0, 0.5, 0.6534, Infinity, 1.2674, 0.8284" })
    void kappaOfAZeroShapeDrawsHoskingsLimit(String name, double k, double h, double low, double high, double median, double density,
            @TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject(name, dir.toString(), "");
        oneSubbasinRun(project);
        MonteCarloAnalysis analysis = project.getMonteCarloManager().createAnalysis("Kappa", "Run 1", "Outlet");
        analysis.setTimeout(10);
        KappaDistributionData kappa = (KappaDistributionData)
                analysis.addParameter("S-1", LossParameters.CONSTANT_RATE, DistributionType.KAPPA).getDistribution();
        kappa.setLocation(new HecDouble(1.0));
        kappa.setScale(new HecDouble(0.5));
        kappa.setShapeK(new HecDouble(k));
        kappa.setShapeH(new HecDouble(h));
        // Computes synchronously; 10 samples follow from the timeout set above.
        assertEquals(0, new MonteCarloRunTask("Kappa").execute());
        assertEquals(10, analysis.getSampleValues().size());
        // Bounds are strict. The CSV's -Infinity and Infinity parse to infinite doubles, leaving
        // that side of the range open.
        analysis.getSampleValues().forEach(values -> assertTrue(values[0] > low && values[0] < high, "rate " + values[0]));
        assertEquals(median, kappa.getQuantile(0.5), 1e-4);
        // The density is taken at the distribution's own median, so it checks the same point the
        // javadoc works through.
        assertEquals(density, kappa.getDensity(kappa.getQuantile(0.5)), 1e-4);
    }

    /**
     * A normal rate of mean 4.0625 and deviation 0.0625, saved and reopened, keeps its values: its median is
     * 4.0625 and its quantile at Phi(1) = 0.841345 is 4.0625 + 0.0625 = 4.125 (the file kept them to 3
     * decimals, 4.062 and 0.062, giving 4.062 and 4.124).
     */
    @Test
    void distributionKeepsItsValuesOnReopen(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Kept", dir.toString(), "");
        oneSubbasinRun(project);
        NormalDistributionData normal = (NormalDistributionData) project.getMonteCarloManager().createAnalysis("Fine", "Run 1", "Outlet")
                .addParameter("S-1", LossParameters.CONSTANT_RATE, DistributionType.NORMAL).getDistribution();
        normal.setMean(new HecDouble(4.0625));
        normal.setStandardDeviation(new HecDouble(0.0625));
        // Saves the project under its own name; a result of 0 is required before reopening.
        assertEquals(0, new ProjectSaveTask(Hms.hmsEngine(), false, "Kept", "Kept").call());
        // Dropping the current project makes openProject read the analysis back from the saved
        // file instead of returning the object held in memory.
        Hms.hmsEngine().setProject(null);
        Project reopened = Hms.hmsEngine().openProject(new File(project.projectFileName()), new HashMap<>());
        ProbabilityDistribution read = reopened.getMonteCarloManager().getAnalysis("Fine").getParameters().get(0).getDistribution();
        // Tolerances of 1e-9 and 1e-6 fail if the saved values were rounded to 3 decimals, which
        // gave 4.062 and 4.124.
        assertEquals(4.0625, read.getQuantile(0.5), 1e-9);
        assertEquals(4.125, read.getQuantile(0.841345), 1e-6);
        // Lets the window's tasks finish before the test returns and its temporary directory is
        // deleted.
        MainWindowFlowTest.waitForTasks();
    }

    /** The uncertainty analysis of that name and number of samples on Run 1 at Outlet, drawing S-1's constant rate from 2 to 3. */
    static MonteCarloAnalysis uniformRates(Project project, String name, int samples) {
        MonteCarloAnalysis analysis = project.getMonteCarloManager().createAnalysis(name, "Run 1", "Outlet");
        // The timeout is set to the sample count, as the compute tests expect that many sample
        // rows.
        analysis.setTimeout(samples);
        UniformDistributionData uniform = (UniformDistributionData)
                analysis.addParameter("S-1", LossParameters.CONSTANT_RATE, DistributionType.UNIFORM).getDistribution();
        uniform.setMinimum(new HecDouble(2.0));
        uniform.setMaximum(new HecDouble(3.0));
        return analysis;
    }

    /**
     * Runs MainWindowFlowTest.select on the event thread and carries its result out through the
     * array. invokeAndWait's checked exceptions become an AssertionError so this fits the boolean
     * supplier waitFor takes.
     */
    private static boolean select(String row) {
        boolean[] found = new boolean[1];
        try {
            SwingUtilities.invokeAndWait(() -> found[0] = MainWindowFlowTest.select(Hms.hmsFrame().getContentPane(), row));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return found[0];
    }

    /** The text field after the showing label of that text. */
    private static JTextField field(Container c, String label) {
        // A depth-first search in component order, and the first match wins. The label must be
        // showing and the field must be its very next sibling. It returns null when nothing
        // matches, which callers only dereference where the field is expected.
        Component[] children = c.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof JLabel l && l.isShowing() && label.equals(l.getText())
                    && i + 1 < children.length && children[i + 1] instanceof JTextField f) {
                return f;
            }
            if (children[i] instanceof Container inner) {
                JTextField found = field(inner, label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
