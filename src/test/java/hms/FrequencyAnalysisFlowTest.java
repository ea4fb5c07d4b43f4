/*
 * Drives a frequency analysis end to end through the main window. First a one-subbasin basin is
 * imported, and storm builds two frequency-storm met models, each with a run. The analysis is then
 * named from the Compute menu, and through the compute tree's popup it is given ordinates and
 * computed. Each dialog is answered by a DialogAnswers started before the action that opens it,
 * and each wait on background work goes through waitFor. Afterwards the curve is read from the
 * model and from the summary table, an ordinate is removed and added back, and the project is
 * saved and reopened.
 */
package hms;

import static hms.MainWindowFlowTest.find;
import static hms.MainWindowFlowTest.popup;
import static hms.MainWindowFlowTest.rows;
import static hms.MainWindowFlowTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;
import hms.gui.BasinDialog;
import hms.gui.DialogAnswers;
import hms.gui.results.ResultViews;
import hms.model.Project;
import hms.model.element.Run;
import hms.model.frequency.FrequencyAnalysis;
import hms.model.frequency.FrequencyOrdinate;
import hms.model.met.MetModel;
import hms.model.met.frequency.FrequencyHypotheticalMethod;
import hms.model.met.frequency.PrecipMethod;
import hms.model.project.ControlHandle;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A frequency analysis made from the main window: Compute > Create Compute names it, its popup
 * adds the 10% and the 1% storm's runs as ordinates (the probability offered from the run's
 * frequency storm) and computes it; selected, Results > Global Summary shows each element's peak
 * flow at each probability (the rarer storm the larger flow), and it comes back on reopen.
 */
class FrequencyAnalysisFlowTest {

    /**
     * One subbasin of area 10 draining to the junction Outlet, so Outlet is the element whose
     * curve is checked.
     */
    private static final String BASIN_FILE = String.join(System.lineSeparator(),
            "Basin: Upper", "     Unit System: 2", "End:", "",
            "Subbasin: S-1", "     Area: 10", "     Downstream: Outlet", "End:", "",
            "Junction: Outlet", "End:", "");

    @BeforeAll
    static void start() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Hms.main(new String[0]);
        waitFor(() -> Hms.hmsFrame().isShowing());
        SwingUtilities.invokeAndWait(() -> { });
    }

    @AfterAll
    static void close() throws Exception {
        // The engine's project is cleared before the frame goes, so the program lets go of the
        // project before JUnit removes dir.
        if (Hms.hmsEngine() != null) {
            Hms.hmsEngine().setProject(null);
        }
        if (Hms.hmsFrame() != null) {
            SwingUtilities.invokeAndWait(() -> Hms.hmsFrame().dispose());
        }
    }

    /** The project's folder, removed once the program has let go of the project. */
    @TempDir
    static Path dir;

    @Test
    void createdComputedShownAndReopened() throws Exception {
        Project project = Hms.hmsEngine().createProject("Frequency", dir.toString(), "");
        // imported whole: the explorer may open a basin made empty before its file is written
        project.importBasin(Files.writeString(Files.createDirectories(dir.resolve("in")).resolve("Upper.basin"), BASIN_FILE).toString(), "Upper");
        ControlHandle control = project.createNewControl("Jan", "", false);
        control.setStartTime(new HecTime("01Jan2020", "0000"));
        control.setEndTime(new HecTime("02Jan2020", "0000"));
        control.setTimeInterval(60);
        project.saveControl();
        // Ten is a 10 percent storm at the listed depths; Hundred is a 1 percent storm at 1.8
        // times them, so its flows come out larger.
        storm(project, "Ten", 10.0, 1.0);
        storm(project, "Hundred", 1.0, 1.8);

        // Started before the click so that it answers the name dialog with Curve; the test
        // requires finish to report true.
        DialogAnswers named = DialogAnswers.start("Curve");
        // Posted with invokeLater so the test thread is not held while the click's name dialog is
        // open.
        SwingUtilities.invokeLater(MainWindowFlowTest.actionItem(Hms.hmsFrame().getJMenuBar(), "CreateFrequencyAnalysisAction")::doClick);
        assertTrue(named.finish());
        waitFor(() -> project.getFrequencyAnalysisManager().getAnalysis("Curve") != null);
        FrequencyAnalysis analysis = project.getFrequencyAnalysisManager().getAnalysis("Curve");
        // The tree found at index 1 is the one the new analysis must appear in.
        JTree computes = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 1);
        waitFor(() -> rows(computes).contains("Curve"));
        // The tab holding the compute tree is selected so its rows can take a popup; the tab shown
        // before is kept in shown and put back in finally.
        JTabbedPane tabs = (JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, computes);
        int shown = tabs.getSelectedIndex();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (SwingUtilities.isDescendingFrom(computes, tabs.getComponentAt(i))) {
                int tab = i;
                SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(tab));
            }
        }
        JDesktopPane desktop = (JDesktopPane) find(Hms.hmsFrame().getContentPane(), JDesktopPane.class, 0);
        try {
            // Hundred is added before Ten; each answer picks the run in the dialog's first combo
            // box, and the probability offered comes from that run's storm, 1.0 or 10.0.
            for (String run : new String[] {"Run Hundred", "Run Ten"}) {
                DialogAnswers ordinate = DialogAnswers.start((Consumer<JOptionPane>) pane ->
                        ((JComboBox<?>) find(pane, JComboBox.class, 0)).setSelectedItem(run));
                popup(computes, "Curve", "PE2_Popup_FrequencyAnalysis_AddOrd");
                assertTrue(ordinate.finish());
            }
            // A row reads the run name, a dash and the probability with one decimal and a percent
            // sign, such as Run Ten - 10.0%.
            waitFor(() -> rows(computes).contains("Run Ten - 10.0%"));
            assertTrue(rows(computes).containsAll(List.of("Run Hundred - 1.0%", "Run Ten - 10.0%")));
            popup(computes, "Curve", "PE2_Popup_FrequencyAnalysis_Compute");
            waitFor(analysis::hasResults);
            // in its compute window, as Compute > Compute Current
            BooleanSupplier window = () -> Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof BasinDialog && w.isShowing());
            waitFor(window);
            assertTrue(window.getAsBoolean());
            // Though Run Hundred was added first, row 0 of the curve lists 10.0 before 1.0; row 1
            // holds Outlet's flow at each, which must be above zero and larger at 1.0.
            double[][] curve = analysis.getCurve("Outlet");
            assertArrayEquals(new double[] {10.0, 1.0}, curve[0], 1e-9);
            assertTrue(curve[1][0] > 0.0 && curve[1][1] > curve[1][0]);

            // Selecting Curve in the tree is what lets the Global Summary item, the first of the
            // eighth menu, become enabled.
            SwingUtilities.invokeAndWait(() -> MainWindowFlowTest.select(Hms.hmsFrame().getContentPane(), "Curve"));
            // The frame count is taken before the click, so the wait can tell when the summary
            // frame has been added.
            int frames = desktop.getAllFrames().length;
            JMenuItem summary = Hms.hmsFrame().getJMenuBar().getMenu(7).getItem(0);
            waitFor(summary::isEnabled);
            SwingUtilities.invokeAndWait(summary::doClick);
            waitFor(() -> desktop.getAllFrames().length > frames);
            // The last FrequencyCurveFrame among the desktop's frames is kept; if there is none,
            // sheet stays null and the next line throws.
            ResultViews.FrequencyCurveFrame sheet = null;
            for (JInternalFrame frame : desktop.getAllFrames()) {
                sheet = frame instanceof ResultViews.FrequencyCurveFrame f ? f : sheet;
            }
            // Column 2 is the 1.0% probability, and its Outlet cell is the curve's 1% flow with
            // two decimals in English, so 123.456 would show as "123.46".
            assertEquals("1.0%", sheet.getTableModel().getColumnName(2));
            assertEquals(String.format(Locale.ENGLISH, "%.2f", curve[1][1]),
                    sheet.getTableModel().getValueAt(rowOf(sheet, "Outlet"), 2));
        } finally {
            // Runs even after a failed assertion: it disposes every internal frame and puts back
            // the tab shown before.
            SwingUtilities.invokeAndWait(() -> {
                for (JInternalFrame frame : desktop.getAllFrames()) {
                    frame.dispose();
                }
                tabs.setSelectedIndex(shown);
            });
        }
        // an ordinate removed leaves no curve pairing the flows with the other probabilities
        analysis.removeOrdinate(1);
        assertNull(analysis.getCurve("Outlet"));
        // Run Ten goes back with 10.0, so the saved analysis again has both ordinates.
        analysis.addOrdinate("Run Ten", 10.0);

        // After saving, the project file is opened anew, and its ordinates must read back as Run
        // Hundred, then Run Ten.
        ResultsReopenFlowTest.save();
        Project reopened = Hms.hmsEngine().openProject(new File(project.projectFileName()), new HashMap<>());
        assertEquals(List.of("Run Hundred", "Run Ten"), reopened.getFrequencyAnalysisManager().getAnalysis("Curve")
                .getOrdinates().stream().map(FrequencyOrdinate::getRunName).toList());
        // The compute tree must list the reopened analysis's ordinate again.
        waitFor(() -> rows(computes).contains("Run Ten - 10.0%"));
        assertTrue(rows(computes).contains("Run Ten - 10.0%"));
        // Lets the background jobs finish before the test returns.
        MainWindowFlowTest.waitForTasks();
    }

    /**
     * Searches column 0 for the element's name, top down, and gives -1 when no row has it.
     */
    private static int rowOf(ResultViews.FrequencyCurveFrame sheet, String element) {
        for (int r = 0; r < sheet.getTableModel().getRowCount(); r++) {
            if (element.equals(sheet.getTableModel().getValueAt(r, 0))) {
                return r;
            }
        }
        return -1;
    }

    /** A met model with a frequency storm of that exceedance probability, its depths scaled, and a run of it. */
    private static void storm(Project project, String name, double percent, double scale) throws Exception {
        MetModel met = project.createNewMet(name, "", false).getModel();
        // The met model uses unit system 2, as the basin file does, and covers basin Upper.
        met.setUnitSystem(2);
        met.addBasin("Upper");
        FrequencyHypotheticalMethod storm = (FrequencyHypotheticalMethod) met.setPrecipMethod(PrecipMethod.FREQ_HYPOTHETICAL);
        // The exceedance percent comes from the caller, 10.0 or 1.0; the other storm settings are
        // the same for both models.
        storm.setExceedenceFrequency(new HecDouble(percent));
        storm.setStormSize(new HecDouble(10.0));
        storm.setTotalDuration(new HecDouble(360));
        storm.setTimeInterval(new HecDouble(60));
        storm.setPercentBeforePeakRainfall(new HecDouble(50));
        // Fifteen depths, paired in order with DURATIONS_MINUTES and each multiplied by scale, so
        // the first is 10 for Ten and 18 for Hundred.
        double[] depths = {10, 14, 17, 22, 28, 34, 38, 45, 50, 55, 60, 63, 66, 70, 75};
        for (int i = 0; i < depths.length; i++) {
            storm.setDepth(FrequencyHypotheticalMethod.DURATIONS_MINUTES[i], new HecDouble(depths[i] * scale));
        }
        // The run is named "Run " plus the met name, such as Run Ten, and ties basin Upper, that
        // met model and control Jan.
        Run run = project.getRunManager().createRun("Run " + name);
        run.setBasinName("Upper");
        run.setMetName(name);
        run.setControlName("Jan");
    }
}
