/*
 * UI tests that launch the application window, build or import a basin in a temporary project,
 * select it in the explorer tree and open the area editor from the Parameters menu. Each test then
 * edits fields in the editor's tab panels and checks the result after an editor save, a compute, a
 * File > Save or a basin file written and reopened. Component reads and writes run on the event
 * thread through invokeAndWait or invokeLater, while the test thread polls with sleeps or the
 * shared wait helpers. Every test disposes the main frame in a finally block so the next one
 * starts a fresh window. The private helpers item, select and labelled walk the menu or component
 * tree depth first and return the first match.
 */
package hms;

import static hms.GisMenuFlowTest.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.gui.DialogAnswers;
import hms.gui.basin.ConstantChannelLossPanel;
import hms.gui.basin.KinematicReachPanel;
import hms.gui.basin.LagPanel;
import hms.gui.basin.ParameterPanel;
import hms.gui.basin.ReachPanel;
import hms.gui.basin.RecessionPanel;
import hms.gui.basin.ScsLossPanel;
import hms.gui.basin.SubbasinPanel;
import hms.gui.basin.editor.SedimentTypePanel;
import hms.gui.editor.BasinElementEditor;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.Reach;
import hms.model.basin.RouteMethod;
import hms.model.basin.Source;
import hms.model.basin.SourceInflowMethod;
import hms.model.basin.SubbasinElement;
import hms.model.basin.greenampt.LossMethodType;
import hms.model.basin.kwave.LagRoute;
import hms.model.basin.lossgain.ChannelLossGainComponent;
import hms.model.basin.loss.LossParameters;
import hms.model.element.ElementType;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The element editor as a user opens it: the basin selected in the explorer, Parameters > Area
 * Editor shows its subbasin's tabs, and the curve number typed in the loss tab reaches the
 * subbasin when the editor saves.
 */
class ElementEditorFlowTest {

    @Test
    void subbasinLossFromTheParametersMenu(@TempDir Path dir) throws Exception {
        // Skipped rather than failed without a display, since Hms.main opens a real frame.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Hms.main(new String[0]);
        // Polls at most 100 times at 100 ms, about ten seconds; if the frame never shows, the loop
        // ends quietly and later steps fail instead.
        for (int i = 0; i < 100 && !Hms.hmsFrame().isShowing(); i++) {
            Thread.sleep(100);
        }
        // The try starts after launch so the finally disposes the frame even when an assertion
        // fails.
        try {
            Project project = Hms.hmsEngine().createProject("Editing", dir.toString(), "");
            Basin basin = project.createNewBasin("Upper", "", false).acquire();
            // The element is given the SCS loss method so that the editor builds an ScsLossPanel,
            // which the polling loop below waits for.
            SubbasinElement sub = (SubbasinElement) basin.createElement("Sub-1", ElementType.SUBBASIN);
            sub.setLossRateMethod(LossMethodType.SCS_LOSS);
            // The tree rows must exist before select can find them, because select only scans rows
            // that are present.
            MainWindowFlowTest.waitForRows("Upper", "Sub-1");
            // Selection is made on the event thread because the tree is a Swing component;
            // selecting the basin is what enables the Area Editor item.
            SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Upper"));
            // Matched by the item's localized label anywhere under the menu bar, including nested
            // menus.
            JMenuItem areaEditor = item(Hms.hmsFrame().getJMenuBar(), Messages.getString("PM_AreaEditor_L"));
            assertNotNull(areaEditor);
            // the item follows the basin selection on the event thread
            for (int i = 0; i < 50 && !areaEditor.isEnabled(); i++) {
                Thread.sleep(100);
            }
            // The click is only queued; the loop below polls for the editor it opens rather than
            // relying on the click having finished.
            SwingUtilities.invokeLater(areaEditor::doClick);
            BasinElementEditor editor = null;
            // the editor showing the subbasin (an open editor takes the new selection on the event thread)
            for (int i = 0; i < 50 && (editor == null || find(editor.getTabs(), ScsLossPanel.class) == null); i++) {
                Thread.sleep(100);
                editor = null;
                for (Window w : Window.getWindows()) {
                    // Keeps the first editor found in a showing window; hidden windows are
                    // skipped.
                    editor = editor != null || !w.isShowing() ? editor : find(w, BasinElementEditor.class);
                }
            }
            assertNotNull(editor);
            // A lambda may only capture effectively final locals, and editor is reassigned in the
            // loop, so it is copied here.
            BasinElementEditor shown = editor;
            SwingUtilities.invokeAndWait(() -> {
                ParameterPanel loss = find(shown.getTabs(), ScsLossPanel.class);
                ((JTextField) loss.getField(LossParameters.CURVE_NUMBER)).setText("78");
                shown.save();
            });
            // invokeAndWait has returned, so save has run before the subbasin's stored curve
            // number is compared within 1e-9.
            assertEquals(78.0, sub.getLossComponent().getValue(LossParameters.CURVE_NUMBER, 0.0), 1e-9);
        } finally {
            // Disposed on the event thread; this is what lets the next test launch a fresh main
            // window.
            SwingUtilities.invokeAndWait(() -> Hms.hmsFrame().dispose());
        }
    }

    @Test
    void openEditorFollowsANewSelection(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Hms.main(new String[0]);
        for (int i = 0; i < 100 && !Hms.hmsFrame().isShowing(); i++) {
            Thread.sleep(100);
        }
        try {
            Project project = Hms.hmsEngine().createProject("Following", dir.toString(), "");
            Basin basin = project.createNewBasin("Upper", "", false).acquire();
            basin.createElement("Sub-1", ElementType.SUBBASIN);
            basin.createElement("Reach-1", ElementType.REACH);
            MainWindowFlowTest.waitForRows("Upper", "Sub-1", "Reach-1");
            // The basin is selected first, then the subbasin in a separate task, so the editor
            // opens on Sub-1.
            SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Upper"));
            SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Sub-1"));
            JMenuItem areaEditor = item(Hms.hmsFrame().getJMenuBar(), Messages.getString("PM_AreaEditor_L"));
            // No assertion follows the wait; if the item stays disabled, the click below does
            // nothing and the lookup fails.
            for (int i = 0; i < 50 && !areaEditor.isEnabled(); i++) {
                Thread.sleep(100);
            }
            // Here the click is waited on, so the editor can be looked up in the main content pane
            // straight after.
            SwingUtilities.invokeAndWait(areaEditor::doClick);
            BasinElementEditor editor = find(Hms.hmsFrame().getContentPane(), BasinElementEditor.class);
            assertNotNull(find(editor.getTabs(), SubbasinPanel.class));
            // Area Editor again with the reach selected: the open editor shows the reach
            SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Reach-1"));
            SwingUtilities.invokeAndWait(areaEditor::doClick);
            assertNotNull(find(editor.getTabs(), ReachPanel.class));
        } finally {
            SwingUtilities.invokeAndWait(() -> Hms.hmsFrame().dispose());
        }
    }

    /**
     * A reach set in the area editor to Lag (90 minutes) with a constant channel loss (2 m3/s, then
     * a tenth of the rest), kept in the basin file; a source's constant 10 m3/s leaves the reach at
     * (10 - 2) x 0.9 = 7.2 m3/s in every period of the run (the lagged inflow before the start
     * being the inflow there, not the outflow after the loss).
     */
    @Test
    void lagAndConstantLossSetInTheReachTabs(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Hms.main(new String[0]);
        MainWindowFlowTest.waitFor(() -> Hms.hmsFrame().isShowing());
        try {
            Project project = Hms.hmsEngine().createProject("Lagging", dir.toString(), "");
            Basin basin = project.createNewBasin("Upper", "", false).acquire();
            // The elements are created and linked on the event thread; linkTo returning 0 is taken
            // as success.
            SwingUtilities.invokeAndWait(() -> {
                Source spring = (Source) basin.createElement("Spring", ElementType.SOURCE);
                spring.setInflowMethod(SourceInflowMethod.CONSTANT_FLOW);
                spring.setConstantFlow(10.0);
                assertEquals(0, spring.linkTo(basin.createElement("Reach-1", ElementType.REACH), true));
            });
            MainWindowFlowTest.waitForRows("Upper", "Reach-1");
            // The shared helper opens the area editor, then the reach is selected and the item
            // clicked again so the open editor shows Reach-1.
            BasinElementEditor editor = ModifiedPulsEditorFlowTest.openAreaEditor();
            SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Reach-1"));
            SwingUtilities.invokeAndWait(MainWindowFlowTest.deepItem(Hms.hmsFrame().getJMenuBar(), "PM_AreaEditor_L")::doClick);
            // each method chosen makes the reach's tabs again
            SwingUtilities.invokeAndWait(() -> ((JComboBox<?>) find(editor.getTabs(), ReachPanel.class)
                    .getField(Messages.getString("ElementReach_RouteMethod_L"))).setSelectedItem(RouteMethod.LAG));
            // ReachPanel is looked up again, because choosing the route method rebuilds the tabs
            // and replaces the old panel; separate tasks let each rebuild finish first.
            SwingUtilities.invokeAndWait(() -> ((JComboBox<?>) find(editor.getTabs(), ReachPanel.class)
                    .getField(Messages.getString("ElementReach_LossGainMethod_L"))).setSelectedItem(ChannelLossGainComponent.CONSTANT));
            SwingUtilities.invokeAndWait(() -> {
                ((JTextField) find(editor.getTabs(), LagPanel.class).getField("Lag")).setText("90");
                ParameterPanel loss = find(editor.getTabs(), ConstantChannelLossPanel.class);
                ((JTextField) loss.getField("Rate")).setText("2");
                ((JTextField) loss.getField("Fraction")).setText("0.1");
                editor.save();
            });
            // The basin is written to a copy and reopened, so the checks below test what the file
            // keeps, not what is in memory.
            Path file = dir.resolve("Copy.basin");
            assertEquals(0, basin.write(file.toString()));
            Reach read = (Reach) Basin.open(file.toString(), dir.toString(), null, false, false).getElement("Reach-1");
            assertEquals(ChannelLossGainComponent.CONSTANT, read.getLossType());
            // The nested getValue calls unwrap the stored lag down to its number; the tolerance of
            // 0.0 demands exactly 90.
            assertEquals(90.0, ((LagRoute) read.getRoute()).getLag().getValue().getValue().getValue(), 0.0);

            ModifiedPulsEditorFlowTest.computeRun(project);
            // Periods 0 through 24 inclusive, 25 values, each expected at (10 - 2) x 0.9 = 7.2
            // within 1e-9.
            for (int i = 0; i <= 24; i++) {
                assertEquals(7.2, basin.getElement("Reach-1").getOutflow().getValue(i), 1e-9, "period " + i);
            }
        } finally {
            SwingUtilities.invokeAndWait(() -> Hms.hmsFrame().dispose());
        }
    }

    /**
     * A recession subbasin of 10 KM2 switched in its baseflow tab from Initial Discharge 3 to 0.02
     * per area starts at 0.02 x 10 = 0.2 m3/s and halves in the day (factor 0.5) to 0.1, and is
     * kept per area in the basin file.
     */
    @Test
    void recessionSwitchedToDischargePerArea(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Hms.main(new String[0]);
        MainWindowFlowTest.waitFor(() -> Hms.hmsFrame().isShowing());
        try {
            Project project = Hms.hmsEngine().createProject("Receding", dir.toString(), "");
            // Files.writeString returns the written path, so the basin text is written and
            // imported in one expression; the imported basin is then acquired.
            Basin basin = project.importBasin(Files.writeString(dir.resolve("source.basin"), String.join(System.lineSeparator(),
                    "Basin: Upper", "End:", "", "Subbasin: S-1", "     Area: 10", "     Baseflow: Recession",
                    "     Initial Discharge: 3", "     Recession Factor: 0.5", "     Threshold Flow: 0", "End:", "")).toString(),
                    "Upper").acquire();
            MainWindowFlowTest.waitForRows("Upper", "S-1");
            BasinElementEditor editor = ModifiedPulsEditorFlowTest.openAreaEditor();
            SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "S-1"));
            SwingUtilities.invokeAndWait(MainWindowFlowTest.deepItem(Hms.hmsFrame().getJMenuBar(), "PM_AreaEditor_L")::doClick);
            SwingUtilities.invokeAndWait(() -> {
                ParameterPanel recession = find(editor.getTabs(), RecessionPanel.class);
                ((JTextField) recession.getField(Messages.getString("Initial Discharge"))).setText("");
                ((JTextField) recession.getField(Messages.getString("Initial Discharge Per Area"))).setText("0.02");
                editor.save();
            });
            Path file = dir.resolve("Copy.basin");
            assertEquals(0, basin.write(file.toString()));
            // Only the absence of the old value is checked in the written file.
            assertFalse(Files.readString(file).contains("Initial Discharge: 3"));

            ModifiedPulsEditorFlowTest.computeRun(project);
            // Period 0 gives 0.02 x 10 km2 = 0.2; period 24, after a day at factor 0.5, gives 0.2
            // x 0.5 = 0.1.
            assertEquals(0.2, basin.getElement("S-1").getOutflow().getValue(0), 1e-9);
            assertEquals(0.1, basin.getElement("S-1").getOutflow().getValue(24), 1e-9);
            // Lets queued background tasks finish before the frame is disposed.
            MainWindowFlowTest.waitForTasks();
        } finally {
            SwingUtilities.invokeAndWait(() -> Hms.hmsFrame().dispose());
        }
    }

    /**
     * A recession subbasin whose Initial Discharge 3 is changed to 4 in the baseflow tab of the area
     * editor window and left shown: Compute > Compute Current starts it at 4 m3/s (not 3) and halves
     * it in the day (factor 0.5) to 4 x 0.5 = 2.
     */
    @Test
    void computeCurrentTakesTheValueLeftInTheEditorWindow(@TempDir Path dir) throws Exception {
        // The helper leaves 4 typed in the baseflow tab without any editor save.
        Project project = dischargeLeftInTheEditorWindow(dir, "LeftComputed");
        try {
            // Gives the project a meteorologic model for the day run built below.
            project.addMetProxy(new MetProxy(new MetModel("Met")));
            MainWindowFlowTest.computeSelected(ModifiedPulsEditorFlowTest.dayRun(project));
            // the window still shows the baseflow tab
            assertNotNull(find((Container) find(Hms.hmsFrame().getContentPane(), BasinElementEditor.class).getTabs().getSelectedComponent(), RecessionPanel.class));
            Basin basin = project.getBasinProxy("Upper").getBasin();
            // Starts at the typed 4, not the file's 3, and reaches 4 x 0.5 = 2 at period 24.
            assertEquals(4.0, basin.getElement("S-1").getOutflow().getValue(0), 1e-9);
            assertEquals(2.0, basin.getElement("S-1").getOutflow().getValue(24), 1e-9);
            MainWindowFlowTest.waitForTasks();
        } finally {
            SwingUtilities.invokeAndWait(() -> Hms.hmsFrame().dispose());
        }
    }

    /** The same Initial Discharge 4 left in the editor window is what File > Save writes into the basin file (3 before). */
    @Test
    void fileSaveWritesTheValueLeftInTheEditorWindow(@TempDir Path dir) throws Exception {
        Project project = dischargeLeftInTheEditorWindow(dir, "LeftSaved");
        try {
            ResultsReopenFlowTest.save();
            // The basin file is looked for next to the project file, named after the basin.
            Path file = new File(project.projectFileName()).getParentFile().toPath().resolve("Upper.basin");
            assertTrue(Files.readString(file).contains("Initial Discharge: 4"), Files.readString(file));
        } finally {
            SwingUtilities.invokeAndWait(() -> Hms.hmsFrame().dispose());
        }
    }

    /**
     * Subbasin S-1 (Build-Up Wash-Off erosion) given Sediment Concentration Exponent 1.5 in its erosion tab of
     * the area editor window, left shown: File > Save writes the 1.5 into the basin file (none before).
     */
    @Test
    void fileSaveWritesTheConcentrationExponentLeftInTheErosionTab(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Hms.main(new String[0]);
        MainWindowFlowTest.waitFor(() -> Hms.hmsFrame().isShowing());
        try {
            Project project = Hms.hmsEngine().createProject("Eroding", dir.toString(), "");
            project.importBasin(Files.writeString(dir.resolve("source.basin"), String.join(System.lineSeparator(),
                    "Basin: Upper", "     Enable Sediment Routing: Yes", "End:", "", "Subbasin: S-1", "     Area: 1",
                    "     Erosion: Build-Up Wash-Off", "     End Erosion:", "End:", "")).toString(), "Upper");
            MainWindowFlowTest.waitForRows("Upper", "S-1");
            BasinElementEditor editor = ModifiedPulsEditorFlowTest.openAreaEditor();
            SwingUtilities.invokeAndWait(() -> {
                // The erosion panel's children are read as label then field pairs; stopping at
                // length - 1 keeps rows[i + 1] in range.
                Component[] rows = find(editor.getTabs(), SedimentTypePanel.class).getComponents();
                for (int i = 0; i < rows.length - 1; i++) {
                    // Matched with startsWith, so extra text after the localized label still
                    // matches; the field right after the label is filled.
                    if (rows[i] instanceof JLabel label && label.getText().startsWith(Messages.getString("EBW_ConcExponent_L"))) {
                        ((JTextField) rows[i + 1]).setText("1.5");
                    }
                }
            });
            ResultsReopenFlowTest.save();
            Path file = new File(project.projectFileName()).getParentFile().toPath().resolve("Upper.basin");
            assertTrue(Files.readString(file).contains("Sediment Concentration Exponent: 1.5"), Files.readString(file));
        } finally {
            SwingUtilities.invokeAndWait(() -> Hms.hmsFrame().dispose());
        }
    }

    /**
     * Subbasin S-1 (USGS Long-Term erosion): 01Jan2020 typed key by key into the burn date of its erosion
     * tab, left shown: File > Save writes "Burn Date: 01Jan2020" into the basin file (the letters were lost).
     */
    @Test
    void fileSaveWritesTheBurnDateTypedInTheErosionTab(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Hms.main(new String[0]);
        MainWindowFlowTest.waitFor(() -> Hms.hmsFrame().isShowing());
        try {
            Project project = Hms.hmsEngine().createProject("Burning", dir.toString(), "");
            project.importBasin(Files.writeString(dir.resolve("source.basin"), String.join(System.lineSeparator(),
                    "Basin: Upper", "     Enable Sediment Routing: Yes", "End:", "", "Subbasin: S-1", "     Area: 1",
                    "     Erosion: USGS Long-Term", "     End Erosion:", "End:", "")).toString(), "Upper");
            MainWindowFlowTest.waitForRows("Upper", "S-1");
            BasinElementEditor editor = ModifiedPulsEditorFlowTest.openAreaEditor();
            SwingUtilities.invokeAndWait(() -> {
                // labelled searches every nested container; the date field is taken as the sibling
                // just after the label in the label's parent.
                JLabel label = labelled(editor.getTabs(), Messages.getString("EUSGS_BurnDate_L"));
                Component[] rows = label.getParent().getComponents();
                JTextField date = (JTextField) rows[java.util.Arrays.asList(rows).indexOf(label) + 1];
                for (char c : "01Jan2020".toCharArray()) {
                    // replaceSelection inserts at the caret, so the nine characters arrive one by
                    // one in order, as keystrokes would.
                    date.replaceSelection(String.valueOf(c)); // what a typed key does
                }
            });
            ResultsReopenFlowTest.save();
            Path file = new File(project.projectFileName()).getParentFile().toPath().resolve("Upper.basin");
            assertTrue(Files.readString(file).contains("Burn Date: 01Jan2020"), Files.readString(file));
        } finally {
            SwingUtilities.invokeAndWait(() -> Hms.hmsFrame().dispose());
        }
    }

    /**
     * Depth-first search for the first JLabel whose non-null text starts with text; a JLabel that
     * does not match is still searched as a container. Returns null when nothing matches.
     */
    private static JLabel labelled(Container c, String text) {
        for (Component k : c.getComponents()) {
            JLabel found = k instanceof JLabel l && l.getText() != null && l.getText().startsWith(text) ? l
                    : k instanceof Container inner ? labelled(inner, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Reach R-1 of one subreach (Kinematic Wave; its tab counts 2 at least) shown in the area editor
     * window and left untouched: Compute Current and File > Save keep "Subreaches: 1" in the basin file.
     */
    @Test
    void untouchedEditorWindowLeavesTheReachAsItIs(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Hms.main(new String[0]);
        MainWindowFlowTest.waitFor(() -> Hms.hmsFrame().isShowing());
        try {
            Project project = Hms.hmsEngine().createProject("Untouched", dir.toString(), "");
            project.importBasin(Files.writeString(dir.resolve("source.basin"), String.join(System.lineSeparator(),
                    "Basin: Upper", "End:", "", "Reach: R-1", "     Downstream: Outlet", "     Route: Kinematic Wave",
                    "     Length: 3600", "     Slope: 0.0004", "     Mannings n: 0.0743", "     Shape: Rectangle",
                    "     Width: 8", "     Subreaches: 1", "End:", "", "Source: In", "     Downstream: R-1",
                    "     Flow Method: Constant Flow", "     Constant Flow: 10", "End:", "", "Junction: Outlet", "End:", "")).toString(),
                    "Upper");
            MainWindowFlowTest.waitForRows("Upper", "R-1");
            // The editor is only opened on the kinematic wave reach and checked, never edited,
            // before the compute and save.
            assertNotNull(find(ModifiedPulsEditorFlowTest.openAreaEditor().getTabs(), KinematicReachPanel.class));
            project.addMetProxy(new MetProxy(new MetModel("Met")));
            MainWindowFlowTest.computeSelected(ModifiedPulsEditorFlowTest.dayRun(project));
            ResultsReopenFlowTest.save();
            Path file = new File(project.projectFileName()).getParentFile().toPath().resolve("Upper.basin");
            // The file shows itself as the failure message, so a changed subreach count is visible
            // in the report.
            assertTrue(Files.readString(file).contains("Subreaches: 1"), Files.readString(file));
            MainWindowFlowTest.waitForTasks();
        } finally {
            SwingUtilities.invokeAndWait(() -> Hms.hmsFrame().dispose());
        }
    }

    /**
     * Basin Upper deleted from its popup while the area editor window holds the 4 typed for S-1: the
     * window closes without a throw on the event thread, and the basin's file stays deleted.
     */
    @Test
    void basinDeletedUnderTheEditorWindowClosesIt(@TempDir Path dir) throws Exception {
        Project project = dischargeLeftInTheEditorWindow(dir, "Deleted");
        // A one-element array, because the handler lambda cannot assign to a captured local.
        Throwable[] failed = new Throwable[1];
        // The previous default handler is kept and restored in the finally block, so later tests
        // are not affected.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Records an exception thrown on any thread without its own handler, the event thread
        // included.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> failed[0] = e);
        try {
            // Set up to answer the delete confirmation with OK; finish must report true
            // afterwards.
            DialogAnswers answers = DialogAnswers.start(JOptionPane.OK_OPTION);
            // Opens the tree's popup on row Upper and picks the item under that resource key.
            MainWindowFlowTest.popup(find(Hms.hmsFrame().getContentPane(), JTree.class), "Upper", "PE1_Popup_Basin_Delete");
            assertTrue(answers.finish());
            MainWindowFlowTest.waitForTasks();
            // The recorded throwable, if any, becomes the failure message.
            assertNull(failed[0], String.valueOf(failed[0]));
            // The editor must be gone from the main window, and the basin file removed from beside
            // the project file.
            assertNull(find(Hms.hmsFrame().getContentPane(), BasinElementEditor.class));
            assertFalse(Files.exists(new File(project.projectFileName()).getParentFile().toPath().resolve("Upper.basin")));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
            SwingUtilities.invokeAndWait(() -> Hms.hmsFrame().dispose());
        }
    }

    /** Basin Upper of a 10 KM2 recession subbasin S-1 (Initial Discharge 3, factor 0.5), 4 typed in its baseflow tab of the area editor window. */
    private static Project dischargeLeftInTheEditorWindow(Path dir, String name) throws Exception {
        // Launches and builds the project like the tests do, but leaves the frame open; each
        // caller disposes it.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Hms.main(new String[0]);
        MainWindowFlowTest.waitFor(() -> Hms.hmsFrame().isShowing());
        Project project = Hms.hmsEngine().createProject(name, dir.toString(), "");
        project.importBasin(Files.writeString(dir.resolve("source.basin"), String.join(System.lineSeparator(),
                "Basin: Upper", "End:", "", "Subbasin: S-1", "     Area: 10", "     Baseflow: Recession",
                "     Initial Discharge: 3", "     Recession Factor: 0.5", "     Threshold Flow: 0", "End:", "")).toString(),
                "Upper");
        MainWindowFlowTest.waitForRows("Upper", "S-1");
        // Each tab holds its panel inside a scroll pane, so the scroll pane ancestor is what gets
        // selected to show the baseflow tab.
        BasinElementEditor editor = ModifiedPulsEditorFlowTest.openAreaEditor();
        SwingUtilities.invokeAndWait(() -> {
            RecessionPanel recession = find(editor.getTabs(), RecessionPanel.class);
            editor.getTabs().setSelectedComponent(SwingUtilities.getAncestorOfClass(JScrollPane.class, recession));
            ((JTextField) recession.getField(Messages.getString("Initial Discharge"))).setText("4");
        });
        return project;
    }

    /**
     * Depth-first over every menu element, descending into menus and their popups; returns the
     * first item whose text equals text exactly, or null. A JMenu is also a JMenuItem, so a menu
     * with that label would match first.
     */
    private static JMenuItem item(MenuElement menu, String text) {
        for (MenuElement e : menu.getSubElements()) {
            if (e instanceof JMenuItem it && text.equals(it.getText())) {
                return it;
            }
            JMenuItem found = item(e, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Finds JTrees depth first and scans their rows, expanding each one on the way so its children
     * join the rows still to scan; e.g. with Upper collapsed at row 0, expanding it puts Sub-1 at
     * row 1, which the loop reaches next.
     */
    private static boolean select(Container c, String text) {
        for (Component k : c.getComponents()) {
            if (k instanceof JTree tree) {
                for (int r = 0; r < tree.getRowCount(); r++) {
                    tree.expandRow(r);
                    // Compares the row node's string form exactly; the first match is selected and
                    // true returned, and a tree with no match lets the search go on to later
                    // components.
                    if (String.valueOf(tree.getPathForRow(r).getLastPathComponent()).equals(text)) {
                        tree.setSelectionRow(r);
                        return true;
                    }
                }
            } else if (k instanceof Container inner && select(inner, text)) {
                return true;
            }
        }
        // False when no tree holds the text; the callers ignore the result.
        return false;
    }
}
