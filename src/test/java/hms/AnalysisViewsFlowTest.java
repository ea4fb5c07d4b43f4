/*
 * UI flow tests that drive the program's main window through Swing to check the analyses' own
 * views. They share the window that MainWindowFlowTest starts and closes, and use its helpers to
 * find components by type and index, select tree rows, click menu items and poll with waitFor.
 * Each test builds or opens a project under a JUnit temporary directory, and that project becomes
 * the engine's current project. Component changes run on the event thread through invokeAndWait or
 * invokeLater. The test thread polls between steps until the window has caught up.
 */
package hms;

import static hms.MainWindowFlowTest.deepItem;
import static hms.MainWindowFlowTest.demoRun;
import static hms.MainWindowFlowTest.doubleClick;
import static hms.MainWindowFlowTest.find;
import static hms.MainWindowFlowTest.select;
import static hms.MainWindowFlowTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.heclib.util.HecTime;
import hms.copy.ProjectSaveTask;
import hms.gui.DepthAreaDialog;
import hms.gui.DialogAnswers;
import hms.gui.ForecastEditorDialog;
import hms.gui.editor.StateTable;
import hms.gui.results.ResultsFrame;
import hms.gui.results.SummaryTableFrame;
import hms.gui.results.TimeSeriesTableFrame;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.Reservoir;
import hms.model.data.ModelRegistry;
import hms.model.element.ElementType;
import hms.model.element.Run;
import hms.model.forecast.Forecast;

import hms.gui.results.ResultViews;
import hms.model.deptharea.DepthAreaAnalysis;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.project.ControlHandle;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The analyses' own views from the main window: a depth-area analysis made from the Compute menu
 * takes its run and points in its editor below the trees, computes, keeps its results apart from
 * its run's and shows them in the depth-area graph; a computed forecast selected in the compute
 * tree with an element selected in the basin: the Results menu's forecast Graph, Summary Table
 * and Time-Series Table open that element's sheets, its popup offers its basin's reservoirs, and a
 * double click on the forecast opens its editor; the compute box lists the open project's
 * computes only.
 */
class AnalysisViewsFlowTest {

    /**
     * Delegates to MainWindowFlowTest.start so these tests run against the same main window setup;
     * JUnit requires a static method here in its default lifecycle.
     */
    @BeforeAll
    static void start() throws Exception {
        MainWindowFlowTest.start();
    }

    /**
     * Tears the shared window down through the same class that started it.
     */
    @AfterAll
    static void close() throws Exception {
        MainWindowFlowTest.close();
    }

    /**
     * Builds a one-run project by hand, then makes and fills a depth-area analysis only through
     * the window's menus and editor.
     */
    @Test
    void depthAreaFromItsOwnViewKeptApartFromItsRun(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("DepthArea", dir.resolve("project").toString(), "");
        // The basin file chains a Source "In" giving a constant flow of 10 into a Junction
        // "Outlet", so every outflow value the test reads at the outlet should be 10.
        project.importBasin(Files.writeString(dir.resolve("Upper.basin"), String.join(System.lineSeparator(), "Basin: Upper",
                "End:", "", "Source: In", "     Downstream: Outlet", "     Flow Method: Constant Flow", "     Constant Flow: 10",
                "End:", "", "Junction: Outlet", "End:", "")).toString(), "Upper");
        project.addMetProxy(new MetProxy(new MetModel("Met")));
        // A window from 00:00 to 05:00 with an interval of 60, which the size assertions below
        // read as hourly: 00:00 through 05:00 inclusive gives 6 values.
        ControlHandle control = project.createNewControl("Jan", "", false);
        control.setStartTime(new HecTime("01Jan2020", "0000"));
        control.setEndTime(new HecTime("01Jan2020", "0500"));
        control.setTimeInterval(60);
        // The control is saved before the run names it.
        project.saveControl();
        Run run = project.getRunManager().createRun("Run 1");
        run.setBasinName("Upper");
        run.setMetName("Met");
        run.setControlName("Jan");
        // The answer is prepared before the click. invokeLater lets the test thread go on to
        // finish() while the name prompt is open, whereas invokeAndWait would wait for the click,
        // and with it the prompt.
        DialogAnswers name = DialogAnswers.start("DA 1");
        SwingUtilities.invokeLater(deepItem(Hms.hmsFrame().getJMenuBar(), Messages.getString("CO_CreateDepthAreaAnalysis_L"))::doClick);
        assertTrue(name.finish());
        // Index 1 takes the second JTree that find reaches in the content pane, which these tests
        // use as the compute tree.
        JTree computes = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 1);
        waitFor(() -> MainWindowFlowTest.rows(computes).contains("DA 1"));
        SwingUtilities.invokeAndWait(() -> select(computes.getParent(), "DA 1"));
        // One-element arrays hold the found components because a lambda can only capture
        // effectively final locals, and waitFor both searches and stores in one condition.
        JComboBox<?>[] runs = new JComboBox<?>[1];
        waitFor(() -> (runs[0] = runChoice()) != null);
        SwingUtilities.invokeAndWait(() -> runs[0].setSelectedItem("Run 1"));
        JList<?>[] points = new JList<?>[1];
        waitFor(() -> (points[0] = pointList()) != null);
        // The point is selected and applied in a single event-thread task so Apply sees the
        // selection; four getParent steps climb from the list to a container that holds the
        // editor's Apply button.
        SwingUtilities.invokeAndWait(() -> {
            points[0].setSelectedValue("Outlet", false);
            MainWindowFlowTest.findButton(points[0].getParent().getParent().getParent().getParent(), Messages.getString("Global_Apply")).doClick();
        });
        // The analysis is read from the engine's model, so the assertions below check what Apply
        // stored, not what the editor shows.
        DepthAreaAnalysis analysis = Hms.hmsEngine().project().getDepthAreaAnalysisManager().getAnalysis("DA 1", false);
        assertEquals("Run 1", analysis.getRunName());
        assertEquals(List.of("Outlet"), analysis.getElementNames());

        // Compute Current is waited on until enabled, since it only acts once the analysis is the
        // current compute.
        JMenuItem compute = MainWindowFlowTest.item(Messages.getString("CO_ComputeCurrent_L"));
        waitFor(compute::isEnabled);
        SwingUtilities.invokeAndWait(compute::doClick);
        waitFor(analysis::hasResults);
        // Six values, one for each hour from 00:00 to 05:00.
        assertEquals(6, analysis.getOutflow("Outlet").size());
        // a longer window for the run: its results change, the analysis's stay
        Hms.hmsEngine().project().openControl("Jan");
        Hms.hmsEngine().project().control().setEndTime(new HecTime("01Jan2020", "1000"));
        Hms.hmsEngine().project().saveControl();
        // The assertion treats a return of 0 from compute() as success.
        assertEquals(0, run.compute());
        assertEquals(11, Hms.hmsEngine().project().getBasin("Upper").getElement("Outlet").getOutflow().size());
        assertEquals(6, analysis.getOutflow("Outlet").size());
        assertEquals(10.0, analysis.getOutflow("Outlet").getValue(5), 1e-9);

        // The desktop pane holds the internal result frames that the Results menu items open.
        JDesktopPane desktop = (JDesktopPane) find(Hms.hmsFrame().getContentPane(), JDesktopPane.class, 0);
        SwingUtilities.invokeAndWait(deepItem(Hms.hmsFrame().getJMenuBar(), Messages.getString("RM_Daa_Graph_L"))::doClick);
        waitFor(() -> Arrays.stream(desktop.getAllFrames()).anyMatch(f -> f instanceof ResultViews.DepthAreaGraphFrame));
        // Frames and depth-area dialogs are disposed so later searches by type cannot find them.
        SwingUtilities.invokeAndWait(() -> {
            Arrays.stream(desktop.getAllFrames()).forEach(JInternalFrame::dispose);
            Arrays.stream(Window.getWindows()).filter(w -> w instanceof DepthAreaDialog).forEach(Window::dispose);
        });
        // reopened, the analysis reads its own records back
        assertEquals(0, new ProjectSaveTask(Hms.hmsEngine(), false, "DepthArea", "DepthArea").call());
        Hms.hmsEngine().setProject(null);
        Project reopened = Hms.hmsEngine().openProject(new File(project.projectFileName()), new HashMap<>());
        DepthAreaAnalysis read = reopened.getDepthAreaAnalysisManager().getAnalysis("DA 1", false);
        assertEquals(6, read.getOutflow("Outlet").size());
        assertEquals(10.0, read.getOutflow("Outlet").getValue(5), 1e-9);
        // the point's time-series table: its stored series, each named
        JTree analyses = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 1);
        waitFor(() -> MainWindowFlowTest.rows(analyses).contains("DA 1"));
        SwingUtilities.invokeAndWait(() -> select(analyses.getParent(), "DA 1"));
        // The point-table item is waited on because deepItem can return null until the reopened
        // analysis is selected.
        waitFor(() -> deepItem(Hms.hmsFrame().getJMenuBar(), Messages.getString("RM_Daa_PointTable_L")) != null);
        SwingUtilities.invokeAndWait(deepItem(Hms.hmsFrame().getJMenuBar(), Messages.getString("RM_Daa_PointTable_L"))::doClick);
        waitFor(() -> Arrays.stream(desktop.getAllFrames()).anyMatch(f -> f instanceof TimeSeriesTableFrame));
        TimeSeriesTableFrame point = (TimeSeriesTableFrame) Arrays.stream(desktop.getAllFrames())
                .filter(f -> f instanceof TimeSeriesTableFrame).findFirst().orElseThrow();
        List<String> headers = new ArrayList<>();
        for (int c = 0; c < point.getTableModel().getColumnCount(); c++) {
            headers.add(point.getTableModel().getColumnName(c));
        }
        // The table must have a FLOW-CUMULATIVE column, and no header may start with a space; on
        // failure the message lists all headers.
        assertTrue(headers.stream().anyMatch(h -> h.startsWith("FLOW-CUMULATIVE")) && headers.stream().noneMatch(h -> h.startsWith(" ")),
                headers.toString());
        SwingUtilities.invokeAndWait(point::dispose);
    }

    /** The depth-area editor's choice of run (the box offering "Run 1"). */
    private static JComboBox<?> runChoice() {
        // The loop ends when find returns anything but a combo box, null included, since
        // instanceof is false for null. Returning null makes waitFor try again.
        for (int i = 0; find(Hms.hmsFrame().getContentPane(), JComboBox.class, i) instanceof JComboBox<?> box; i++) {
            for (int j = 0; j < box.getItemCount(); j++) {
                if ("Run 1".equals(box.getItemAt(j))) {
                    return box;
                }
            }
        }
        return null;
    }

    /** The list of the depth-area editor's analysis points (the one listing the outlet). */
    private static JList<?> pointList() {
        // Searches the same way as runChoice, over lists, keyed on the "Outlet" entry.
        for (int i = 0; find(Hms.hmsFrame().getContentPane(), JList.class, i) instanceof JList<?> list; i++) {
            for (int j = 0; j < list.getModel().getSize(); j++) {
                if ("Outlet".equals(list.getModel().getElementAt(j))) {
                    return list;
                }
            }
        }
        return null;
    }

    /**
     * Opening a second project must empty the compute box of the first project's computes.
     */
    @Test
    void computeBoxListsTheOpenProjectsComputes(@TempDir Path dir) throws Exception {
        // demoRun gives the project "First" a run, which is then selected by name.
        Run run = demoRun(dir.resolve("first"), "First");
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), run.getName()));
        JComboBox<?> box = computeBox();
        // More than one item means at least one compute is listed besides the leading none entry.
        waitFor(() -> box.getItemCount() > 1);
        assertTrue(box.getItemCount() > 1);
        // Calibration Aids is also waited on until enabled once the run is selected.
        waitFor(() -> deepItem(Hms.hmsFrame().getJMenuBar(), Messages.getString("CO_CalibAids_L")).isEnabled());
        assertTrue(deepItem(Hms.hmsFrame().getJMenuBar(), Messages.getString("CO_CalibAids_L")).isEnabled());
        // Creating "Second" replaces the open project, so the box should fall back to its none
        // entry alone.
        Hms.hmsEngine().createProject("Second", dir.resolve("second").toString(), "");
        waitFor(() -> box.getItemCount() == 1);
        assertEquals(1, box.getItemCount());
        // Lets queued background work end before the next test uses the shared window.
        MainWindowFlowTest.waitForTasks();
    }

    /** The compute box of the compute toolbar (its first entry stands for none). */
    private static JComboBox<?> computeBox() {
        // The compute box is known by its first entry being the none text. It throws instead of
        // returning null so a missing box fails with a clear message.
        for (int i = 0; find(Hms.hmsFrame().getContentPane(), JComboBox.class, i) instanceof JComboBox<?> box; i++) {
            if (box.getItemCount() > 0 && Messages.getString("MainFrame_CurrentCompute_None").equals(box.getItemAt(0))) {
                return box;
            }
        }
        throw new AssertionError("no compute box");
    }

    /**
     * Computes a forecast directly, then checks the Results menu views, the popup and the editor
     * that the window offers for it.
     */
    @Test
    void forecastResultsOfTheSelectedElement(@TempDir Path dir) throws Exception {
        Run run = demoRun(dir, "Forecasts");
        Forecast forecast = Hms.hmsEngine().project().getForecastManager().createForecast("Today");
        forecast.setBasinName(run.getBasinName());
        forecast.setMetName(run.getMetName());
        // Three times and an interval of 60 over the same day as the demo run.
        forecast.setTimeWindow(new HecTime("01Jan2020", "0000"), new HecTime("01Jan2020", "0200"),
                new HecTime("01Jan2020", "0500"), 60);
        assertEquals(0, forecast.compute());
        JTree computes = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 1);
        waitFor(() -> MainWindowFlowTest.rows(computes).contains("Today"));
        SwingUtilities.invokeAndWait(() -> select(computes.getParent(), "Today"));
        // The identity check waits until the registry's current compute is this forecast object.
        waitFor(() -> ModelRegistry.getCurrentCompute() == forecast);
        // Selecting "Outlet" in the basin; the wait below holds until ModelRegistry.fieldNames()
        // has exactly one entry before the Results items are used.
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Outlet"));
        waitFor(() -> ModelRegistry.fieldNames() != null && ModelRegistry.fieldNames().length == 1);

        JDesktopPane desktop = (JDesktopPane) find(Hms.hmsFrame().getContentPane(), JDesktopPane.class, 0);
        // Summary Table and Time-Series Table each open an internal frame; each item is waited on
        // until enabled before its click.
        for (String key : new String[] {"RM_For_SumTable_L", "RM_For_TStable_L"}) {
            JMenuItem item = deepItem(Hms.hmsFrame().getJMenuBar(), Messages.get(key));
            waitFor(item::isEnabled);
            SwingUtilities.invokeAndWait(item::doClick);
        }
        waitFor(() -> desktop.getAllFrames().length >= 2);
        assertTrue(Arrays.stream(desktop.getAllFrames()).anyMatch(f -> f instanceof SummaryTableFrame));
        assertTrue(Arrays.stream(desktop.getAllFrames()).anyMatch(f -> f instanceof TimeSeriesTableFrame));
        // The graph opens a ResultsFrame window, not an internal frame, so it is looked for among
        // the top-level windows.
        SwingUtilities.invokeAndWait(deepItem(Hms.hmsFrame().getJMenuBar(), Messages.get("RM_For_Graph_L"))::doClick);
        waitFor(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof ResultsFrame && w.isShowing()));
        assertTrue(Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof ResultsFrame && w.isShowing()));

        // its popup offers the reservoirs of its basin
        Basin basin = Hms.hmsEngine().project().getBasin(run.getBasinName());
        ((Reservoir) basin.createElement("Pond", ElementType.RESERVOIR))
                .readProperties(new ArrayList<>());
        // Tab index 1 of the pane holding the compute tree is selected before the right click on
        // the forecast's row.
        JTabbedPane tabs = (JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, computes);
        SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(1));
        SwingUtilities.invokeAndWait(() -> {
            // A press and a release are both sent, marked as popup triggers, because platforms
            // differ on which of the two opens a popup. The point is 2 pixels inside the selected
            // row's bounds.
            Rectangle b = computes.getPathBounds(computes.getSelectionPath());
            for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED}) {
                computes.dispatchEvent(new MouseEvent(computes, id, 0, InputEvent.BUTTON3_DOWN_MASK,
                        b.x + 2, b.y + 2, 1, true, MouseEvent.BUTTON3));
            }
        });
        JMenuItem[] reservoirs = new JMenuItem[1];
        // The reservoir item is looked up in the popup by its text; the basin now holds the "Pond"
        // reservoir just created.
        waitFor(() -> (reservoirs[0] = popupItem(Messages.get("PE2_Popup_ForecastAlt_Reservoirs"))) != null);
        assertTrue(reservoirs[0].isEnabled());
        SwingUtilities.invokeAndWait(() -> {
            // Clearing the selected path closes the popup, and tab index 0 is restored before the
            // editor step.
            MenuSelectionManager.defaultManager().clearSelectedPath();
            tabs.setSelectedIndex(0);
        });

        // the forecast's editor: its window and its states
        doubleClick(computes, "Today]");
        waitFor(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof ForecastEditorDialog && w.isShowing()));
        assertTrue(Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof ForecastEditorDialog && w.isShowing()));
        // Result frames, result windows and the editor are disposed so the next test starts
        // without them.
        SwingUtilities.invokeAndWait(() -> {
            Arrays.stream(desktop.getAllFrames()).forEach(JInternalFrame::dispose);
            Arrays.stream(Window.getWindows()).filter(w -> w instanceof ResultsFrame
                    || w instanceof ForecastEditorDialog).forEach(Window::dispose);
        });
    }

    /** The states set in a forecast's editor (double-click, States tab, Apply) are read back when the project reopens. */
    @Test
    void forecastEditorStatesKeptOnReopen(@TempDir Path dir) throws Exception {
        // The forecast is created without a time window or a compute; only its editor's states are
        // exercised.
        Run run = demoRun(dir, "States");
        Forecast forecast = Hms.hmsEngine().project().getForecastManager().createForecast("Today");
        forecast.setBasinName(run.getBasinName());
        forecast.setMetName(run.getMetName());
        JTree computes = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 1);
        waitFor(() -> MainWindowFlowTest.rows(computes).contains("Today"));
        doubleClick(computes, "Today]");
        ForecastEditorDialog[] editor = new ForecastEditorDialog[1];
        // Waits until the editor is showing and its StateTable has been built, since the table is
        // edited right after.
        waitFor(() -> (editor[0] = (ForecastEditorDialog) Arrays.stream(Window.getWindows())
                .filter(w -> w instanceof ForecastEditorDialog && w.isShowing()).findFirst().orElse(null)) != null
                && find(editor[0].getContentPane(), StateTable.class, 0) != null);
        SwingUtilities.invokeAndWait(() -> {
            JTable states = (JTable) find(editor[0].getContentPane(), StateTable.class, 0);
            // Row 0, column 1 and row 3, column 1 are set; the assertion after the reopen reads
            // them back as the baseflow and the transform setting.
            states.setValueAt("Recession", 0, 1);
            states.setValueAt("Clark", 3, 1);
            // Apply runs before dispose so the edited states reach the forecast before the editor
            // closes.
            MainWindowFlowTest.findButton(editor[0].getContentPane(), Messages.get("ForecastEditor_Apply_L")).doClick();
            editor[0].dispose();
        });
        // The forecast is read from the reopened project, so the values come from what was saved.
        assertEquals(0, new ProjectSaveTask(Hms.hmsEngine(), false, "States", "States").call());
        Forecast read = Hms.hmsEngine().openProject(new File(Hms.hmsEngine().project().projectFileName()),
                new HashMap<>()).getForecastManager().getForecast("Today");
        assertEquals(List.of("Recession", "Clark"), List.of(read.getBaseflowName(), read.getTransformSetting()));
        // Clears the engine's project so none stays open after this test.
        Hms.hmsEngine().setProject(null);
    }

    /** The item of that text of the popup menu showing. */
    private static JMenuItem popupItem(String text) {
        // Walks the default MenuSelectionManager's selected path, which holds the showing popup,
        // and checks each element's children by text. It returns null when none matches so waitFor
        // polls again.
        for (MenuElement e : MenuSelectionManager.defaultManager().getSelectedPath()) {
            for (MenuElement item : e.getSubElements()) {
                if (item instanceof JMenuItem it && text.equals(it.getText())) {
                    return it;
                }
            }
        }
        return null;
    }
}
