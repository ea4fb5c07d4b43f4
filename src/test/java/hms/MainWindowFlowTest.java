package hms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hec.heclib.util.HecTime;
import hms.copy.DataCreateTask;
import hms.copy.DeleteTask;
import hms.copy.DepthAreaIdTask;
import hms.fileutil.TaskExecutor;
import hms.gui.ChangeDiscretizationDialog;
import hms.gui.DialogAnswers;
import hms.gui.basin.InitialConstantPanel;
import hms.gui.calib.ForeBlendDialog;
import hms.gui.combo.IwCombo;
import hms.gui.diameter.ScsLossDialog;
import hms.gui.editor.BasinElementEditor;
import hms.gui.editors.FrequencyPanel;
import hms.gui.results.SummaryTableFrame;
import hms.map.MapView;
import hms.model.ProgramSettings;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement4;
import hms.model.basin.Reach;
import hms.model.basin.RouteMethod;
import hms.model.basin.SubbasinElement;
import hms.model.basin.greenampt.LossMethodType;
import hms.model.basin.interception.CanopyParameters;
import hms.model.basin.interception.GriddingMode;
import hms.model.basin.surface.SurfaceMethod;
import hms.model.basin.surface.SurfaceParameters;
import hms.model.basin.type.DiscretizationType;
import hms.model.data.GageType;
import hms.model.data.ModelRegistry;
import hms.model.data.distribution.DistributionType;
import hms.model.data.distribution.NormalDistributionData;
import hms.model.element.ElementType;
import hms.model.element.Run;
import hms.model.element.ResultListener;
import hms.model.ensemble.EnsembleAnalysis;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.met.frequency.PrecipMethod;
import hms.model.montecarlo.MonteCarloAnalysis;
import hms.model.optimization.Trial;
import hms.model.optimization.TrialParameter;
import hms.model.project.ControlHandle;
import hms.model.project.Project2;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.plaf.basic.ComboPopup;
import javax.swing.tree.TreeModel;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import tech.units.indriya.unit.Units;
import si.uom.SI;
import app.reach.ReachAnalysis;

/** Flows of the main window as a user runs them on a project the test makes. */
public class MainWindowFlowTest {

    @BeforeAll
    static void start() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Hms.main(new String[0]);
        waitFor(() -> Hms.hmsFrame().isShowing());
        SwingUtilities.invokeAndWait(() -> { });
    }

    @AfterAll
    static void close() throws Exception {
        if (Hms.hmsFrame() != null) {
            SwingUtilities.invokeAndWait(() -> Hms.hmsFrame().dispose());
        }
    }

    /** Help > License shows the terms in a dialog of that title. */
    @Test
    void helpLicenseShowsTheTerms() throws Exception {
        SwingUtilities.invokeLater(() -> item(Messages.getString("HM_License_L")).doClick());
        JDialog terms = dialog(Messages.getString("HM_License_L"));
        List<String> texts = new ArrayList<>();
        for (int i = 0; find(terms.getContentPane(), JLabel.class, i) != null; i++) {
            texts.add(((JLabel) find(terms.getContentPane(), JLabel.class, i)).getText());
        }
        assertTrue(texts.contains(Messages.getString("HM_License_Terms")), texts.toString());
        SwingUtilities.invokeAndWait(terms::dispose);
    }

    /** View > Windows > Project Summary counts the open project's models; opening another project closes it. */
    @Test
    void windowsMenuShowsTheProjectSummary(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Windows", dir.toString(), "");
        project.createNewBasin("Upper", "", false);
        project.createNewControl("Jan", "", false);
        JMenuItem summary = deepItem(Hms.hmsFrame().getJMenuBar(), Messages.getString("window.summary.title"));
        SwingUtilities.invokeAndWait(summary::doClick);
        JDialog window = dialog(Messages.getString("window.summary.title") + " - Windows");
        JTable table = (JTable) find(window.getContentPane(), JTable.class, 0);
        assertEquals(List.of(1, 0, 1), List.of(table.getValueAt(0, 1), table.getValueAt(1, 1), table.getValueAt(2, 1)));
        Hms.hmsEngine().createProject("Other", dir.resolve("other").toString(), "");
        waitFor(() -> !window.isDisplayable());
        assertFalse(window.isDisplayable());
        MainWindowFlowTest.waitForTasks();
    }

    /** After a compute the Results menu offers the run's views and the results tree opens an element's summary table. */
    @Test
    void resultsMenuAndTreeFollowACompute(@TempDir Path dir) throws Exception {
        Run run = demoRun(dir, "Results");
        computeSelected(run);
        JMenu results = Hms.hmsFrame().getJMenuBar().getMenu(7);
        waitFor(() -> results.getItemCount() > 1 && results.getItem(0).isEnabled());
        assertEquals(Messages.getString("RM_GlobalSummary_L"), results.getItem(0).getText());
        JTree tree = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 2);
        waitFor(() -> tree.getModel().getChildCount(tree.getModel().getRoot()) == 1);
        JDesktopPane desktop = (JDesktopPane) find(Hms.hmsFrame().getContentPane(), JDesktopPane.class, 0);
        int frames = desktop.getAllFrames().length;
        doubleClick(tree, "Outlet, " + Messages.getString("RM_ElementSummary_L") + "]");
        waitFor(() -> desktop.getAllFrames().length > frames);
        assertTrue(desktop.getAllFrames().length > frames);
        SwingUtilities.invokeAndWait(() -> desktop.getAllFrames()[0].dispose());
    }

    /**
     * An element's summary sheet of a computed run closes with its project, on the event thread
     * (where the sheet's refresh may close it too) though the project is opened away from it, and
     * no refresh fails after it.
     */
    @Test
    void resultSheetsCloseWithTheirProject(@TempDir Path dir) throws Exception {
        Run run = demoRun(dir, "Sheets");
        computeSelected(run);
        JTree tree = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 2);
        waitFor(() -> rows(tree).contains(Messages.getString("RM_ElementSummary_L")));
        JDesktopPane desktop = (JDesktopPane) find(Hms.hmsFrame().getContentPane(), JDesktopPane.class, 0);
        doubleClick(tree, "Outlet, " + Messages.getString("RM_ElementSummary_L") + "]");
        waitFor(() -> desktop.getAllFrames().length > 0);
        assertTrue(Arrays.stream(desktop.getAllFrames()).anyMatch(f -> f instanceof SummaryTableFrame));
        List<Boolean> closedOnEventThread = new ArrayList<>();
        Arrays.stream(desktop.getAllFrames()).filter(f -> f instanceof SummaryTableFrame).findFirst().get()
                .addInternalFrameListener(new InternalFrameAdapter() {
                    @Override
                    public void internalFrameClosed(InternalFrameEvent e) {
                        closedOnEventThread.add(SwingUtilities.isEventDispatchThread());
                    }
                });
        Throwable[] failed = new Throwable[1];
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> failed[0] = e);
        try {
            Hms.hmsEngine().openProject(new File(Hms.hmsEngine().project().projectFileName()), new HashMap<>());
            waitFor(() -> Arrays.stream(desktop.getAllFrames()).noneMatch(f -> f instanceof SummaryTableFrame));
            // the refreshes the reopen hands the event thread have run
            waitForTasks();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertTrue(Arrays.stream(desktop.getAllFrames()).noneMatch(f -> f instanceof SummaryTableFrame));
        assertTrue(failed[0] == null, String.valueOf(failed[0]));
        assertEquals(List.of(true), closedOnEventThread);
    }

    /** A loss method chosen in the element editor's main tab shows its tab at once. */
    @Test
    void elementEditorFollowsAChangedMethod(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Methods", dir.toString(), "");
        Basin basin = project.createNewBasin("Upper", "", false).acquire();
        SubbasinElement sub = (SubbasinElement) basin.createElement("Sub-1", ElementType.SUBBASIN);
        sub.setLossRateMethod(LossMethodType.SCS_LOSS);
        waitForRows("Upper", "Sub-1");
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Upper"));
        JMenuItem areaEditor = deepItem(Hms.hmsFrame().getJMenuBar(), "PM_AreaEditor_L");
        waitFor(areaEditor::isEnabled);
        SwingUtilities.invokeLater(areaEditor::doClick);
        BasinElementEditor[] editor = new BasinElementEditor[1];
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && find(w, BasinElementEditor.class, 0) instanceof BasinElementEditor e) {
                    editor[0] = e;
                }
            }
            return editor[0] != null;
        });
        try {
            SwingUtilities.invokeAndWait(() -> {
                for (int i = 0; find(editor[0].getTabs(), JComboBox.class, i) instanceof JComboBox<?> box; i++) {
                    if (box.getItemAt(0) instanceof LossMethodType) {
                        box.setSelectedItem(LossMethodType.INITIAL_CONSTANT);
                    }
                }
            });
            waitFor(() -> find(editor[0].getTabs(), InitialConstantPanel.class, 0) != null);
            assertTrue(find(editor[0].getTabs(), InitialConstantPanel.class, 0) != null);
            assertEquals(LossMethodType.INITIAL_CONSTANT, sub.getLossRateMethod());
        } finally {
            SwingUtilities.invokeAndWait(() -> {
                if (SwingUtilities.getAncestorOfClass(JInternalFrame.class, editor[0]) instanceof JInternalFrame f) {
                    f.dispose();
                } else {
                    SwingUtilities.getWindowAncestor(editor[0]).dispose();
                }
            });
        }
    }

    /**
     * An uncertainty analysis selected in the compute tree becomes the current compute: the Compute
     * menu shows its statistics item and the Results menu its views, with no error on the way.
     */
    @Test
    void selectedUncertaintyAnalysisLeadsTheMenus(@TempDir Path dir) throws Exception {
        Run run = demoRun(dir, "Follow");
        Hms.hmsEngine().project().getMonteCarloManager().createAnalysis("Spread", run.getName(), "Outlet");
        JTree computes = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 1);
        waitFor(() -> rows(computes).contains("Spread"));
        Throwable[] failed = new Throwable[1];
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> failed[0] = e);
        JMenuItem statistics = actionItem(Hms.hmsFrame().getJMenuBar(), "UncertaintyStatisticsAction");
        try {
            SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Spread"));
            waitFor(() -> statistics.isVisible());
            // the menu updates the selection hands the event thread have run
            waitForTasks();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertTrue(statistics.isVisible());
        assertEquals(Messages.getString("RM_GlobalSummary_L"), Hms.hmsFrame().getJMenuBar().getMenu(7).getItem(0).getText());
        assertTrue(failed[0] == null, String.valueOf(failed[0]));
    }

    /**
     * A run whose control has no time window fails, and the message list tells the user why; messages
     * show with their arguments filled in.
     */
    @Test
    void failedRunReachesTheMessageList(@TempDir Path dir) throws Exception {
        Run run = demoRun(dir, "Failing");
        Hms.hmsEngine().project().createNewControl("Empty", "", false);
        run.setControlName("Empty");
        JTextArea messages = (JTextArea) find(Hms.hmsFrame().getContentPane(), JTextArea.class, 0);
        SwingUtilities.invokeAndWait(() -> messages.setText(""));
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), run.getName()));
        JMenuItem compute = item(Messages.getString("CO_ComputeCurrent_L"));
        waitFor(compute::isEnabled);
        SwingUtilities.invokeAndWait(compute::doClick);
        waitFor(() -> !messages.getText().isBlank());
        assertFalse(messages.getText().isBlank());
        Logger.getLogger("hms.io").log(Level.INFO, "{0}: keyword not read: {1}",
                new Object[] {"Upper", "Colour"});
        waitFor(() -> messages.getText().contains("Upper: keyword not read: Colour"));
        assertTrue(messages.getText().contains("Upper: keyword not read: Colour"));
    }

    /** A basin file imported with a keyword no reader takes names the basin and element of it in the message list. */
    @Test
    void unreadKeywordNamesItsBasinAndElement(@TempDir Path dir) throws Exception {
        demoRun(dir, "Unread");
        Project project = Hms.hmsEngine().project();
        JTextArea messages = (JTextArea) find(Hms.hmsFrame().getContentPane(), JTextArea.class, 0);
        project.importBasin(Files.writeString(dir.resolve("Fed.basin"), String.join(System.lineSeparator(),
                "Basin: Fed", "End:", "", "Junction: Outlet", "     Colour: red", "End:", "")).toString(), "Fed");
        project.getBasin("Fed").getElement("Outlet");
        waitFor(() -> messages.getText().contains("keyword not read: Colour: red"));
        assertTrue(messages.getText().contains("Fed: Outlet: keyword not read: Colour: red"), messages.getText());
    }

    /** View > Windows > Log shows a message posted while it is open as the message list does, its arguments filled in. */
    @Test
    void logWindowShowsMessagesWithTheirArguments(@TempDir Path dir) throws Exception {
        demoRun(dir, "Logged");
        SwingUtilities.invokeAndWait(deepItem(Hms.hmsFrame().getJMenuBar(), Messages.getString("window.log.title"))::doClick);
        JDialog window = dialog(Messages.getString("window.log.title"));
        JTable table = (JTable) find(window.getContentPane(), JTable.class, 0);
        Logger.getLogger("hms.io").log(Level.INFO, "{0}: keyword not read: {1}", new Object[] {"Upper", "Colour"});
        waitFor(() -> table.getRowCount() > 0);
        assertEquals("Upper: keyword not read: Colour", table.getValueAt(table.getRowCount() - 1, 1));
        SwingUtilities.invokeAndWait(window::dispose);
    }

    /**
     * Parameters > Loss > Green and Ampt and Routing > Lag open their basin-wide tables (Lag's with
     * a row per lag reach); Discretization > Change gives the subbasins a structured
     * discretization.
     */
    @Test
    void parameterTablesOpenPerMethodFamily(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Tables", dir.toString(), "");
        Basin basin = project.createNewBasin("Lower", "", false).acquire();
        SubbasinElement sub = (SubbasinElement) basin.createElement("Sub-1", ElementType.SUBBASIN);
        sub.setLossRateMethod(LossMethodType.GREEN_AMPT);
        ((Reach) basin.createElement("Reach-1", ElementType.REACH)).setRouteMethod(
                RouteMethod.LAG);
        waitForRows("Lower", "Sub-1", "Reach-1");
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Lower"));
        JMenuItem map = actionItem(Hms.hmsFrame().getJMenuBar(), "ViewMapAction");
        waitFor(map::isEnabled);
        SwingUtilities.invokeAndWait(map::doClick);
        for (String key : new String[] {"LPM_Green_L", "RPM_Lag_L"}) {
            JMenuItem item = deepItem(Hms.hmsFrame().getJMenuBar(), key);
            waitFor(item::isEnabled);
            SwingUtilities.invokeAndWait(item::doClick);
        }
        Supplier<List<JFrame>> tables = () -> Arrays.stream(Window.getWindows())
                .filter(w -> w instanceof JFrame && w != Hms.hmsFrame() && w.isShowing())
                .map(w -> (JFrame) w).toList();
        waitFor(() -> tables.get().size() == 2);
        assertEquals(2, tables.get().size());
        int lag = 0;
        for (JFrame f : tables.get()) {
            if (f.getTitle().equals(RouteMethod.LAG.getDisplayName() + " [Lower]")) {
                JTable table = (JTable) find(f.getContentPane(), JTable.class, 0);
                assertEquals("Reach-1", table.getValueAt(0, 0));
                assertEquals(1, table.getRowCount());
                SwingUtilities.invokeAndWait(() -> {
                    table.setValueAt("30", 0, 1);
                    findButton(f.getContentPane(), Messages.get("Global_Apply")).doClick();
                });
                hms.model.basin.kwave.RouteMethod route = ((Reach) basin.getElement("Reach-1")).getRoute();
                assertEquals(30, route.getQuantity(route.getInputParameters().get(0)).getValue().value(), 1e-9);
                lag++;
            }
            SwingUtilities.invokeAndWait(f::dispose);
        }
        assertEquals(1, lag);
        // Discretization > Change offers every kind; for all subbasins (yes), structured is chosen
        answer(JOptionPane.YES_OPTION);
        SwingUtilities.invokeLater(deepItem(Hms.hmsFrame().getJMenuBar(), "PM_Change_SubbasinDiscretization_L")::doClick);
        JComboBox<?>[] kinds = new JComboBox<?>[1];
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof ChangeDiscretizationDialog d && d.isShowing()) {
                    kinds[0] = (JComboBox<?>) find(d.getContentPane(), JComboBox.class, 0);
                }
            }
            return kinds[0] != null;
        });
        assertEquals(DiscretizationType.values().length, kinds[0].getItemCount());
        SwingUtilities.invokeAndWait(() -> {
            kinds[0].setSelectedItem(DiscretizationType.STRUCTURED);
            ((JDialog) SwingUtilities.getWindowAncestor(kinds[0])).getRootPane().getDefaultButton().doClick();
        });
        waitFor(() -> sub.getDiscretization() != null);
        assertEquals(DiscretizationType.STRUCTURED, sub.getDiscretization().getType());
    }

    /**
     * Parameters > Canopy > Simple opens the basin table window (001 BasinFrame) with a row per
     * subbasin; a cell edited and applied reaches the subbasin's canopy.
     */
    @Test
    void simpleCanopyTableAppliesToTheSubbasins(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Canopies", dir.toString(), "");
        Basin basin = project.createNewBasin("Forest", "", false).acquire();
        List<SubbasinElement> subs = new ArrayList<>();
        for (String name : new String[] {"Sub-1", "Sub-2", "Sub-3"}) {
            SubbasinElement sub = (SubbasinElement) basin.createElement(name, ElementType.SUBBASIN);
            sub.setCanopyMethod(GriddingMode.SIMPLE);
            subs.add(sub);
        }
        waitForRows("Forest", "Sub-1", "Sub-2", "Sub-3");
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Forest"));
        JMenuItem map = actionItem(Hms.hmsFrame().getJMenuBar(), "ViewMapAction");
        waitFor(map::isEnabled);
        SwingUtilities.invokeAndWait(map::doClick);
        JMenuItem item = deepItem(Hms.hmsFrame().getJMenuBar(), "CPM_SimpleCanopy_L");
        waitFor(item::isEnabled);
        SwingUtilities.invokeAndWait(item::doClick);
        JFrame[] frame = new JFrame[1];
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JFrame f && f.isShowing() && f.getTitle().endsWith("[Forest]")) {
                    frame[0] = f;
                }
            }
            return frame[0] != null;
        });
        JTable table = (JTable) find(frame[0].getContentPane(), JTable.class, 0);
        assertEquals(3, table.getRowCount());
        SwingUtilities.invokeAndWait(() -> {
            for (int row = 0; row < table.getRowCount(); row++) {
                if ("Sub-2".equals(table.getValueAt(row, 0))) {
                    table.setValueAt("40", row, 1);
                }
            }
            findButton(frame[0].getContentPane(), Messages.get("Global_Apply")).doClick();
        });
        CanopyParameters canopy = (CanopyParameters)
                subs.get(1).setCanopyMethod(GriddingMode.SIMPLE);
        assertEquals(40, canopy.getValue(CanopyParameters.INITIAL_STORAGE, 0), 1e-9);
        SwingUtilities.invokeAndWait(frame[0]::dispose);
    }

    /**
     * Parameters > Surface > Simple opens the basin table window with the surface table (001
     * SurfaceTableModel); a cell edited and applied reaches the subbasin's surface.
     */
    @Test
    void simpleSurfaceTableAppliesToTheSubbasins(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Surfaces", dir.toString(), "");
        Basin basin = project.createNewBasin("Upland", "", false).acquire();
        SubbasinElement sub = (SubbasinElement) basin.createElement("Sub-1", ElementType.SUBBASIN);
        sub.setSurfaceMethod(SurfaceMethod.SIMPLE);
        JFrame frame = openTable("Upland", "SPM_SimpleSurface_L");
        JTable table = (JTable) find(frame.getContentPane(), JTable.class, 0);
        SwingUtilities.invokeAndWait(() -> {
            table.setValueAt("2.5", 0, 2);
            findButton(frame.getContentPane(), Messages.get("Global_Apply")).doClick();
        });
        SurfaceParameters surface = (SurfaceParameters)
                sub.setSurfaceMethod(SurfaceMethod.SIMPLE);
        assertEquals(2.5, surface.getValue("Surface Storage Capacity", 0), 1e-9);
        SwingUtilities.invokeAndWait(frame::dispose);
    }

    /**
     * Parameters > Surface > Simple Gridded opens the basin table window with the gridded surface
     * table (001 SurfaceTableModel): a row per subbasin with that method only, in alphabetic order
     * when chosen; an edited and applied cell reaches the subbasin's surface.
     */
    @Test
    void griddedSurfaceTableListsItsSubbasins(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Grids", dir.toString(), "");
        Basin basin = project.createNewBasin("Plateau", "", false).acquire();
        for (String name : new String[] {"West", "East", "Mid"}) {
            ((SubbasinElement) basin.createElement(name, ElementType.SUBBASIN)).setSurfaceMethod(
                    name.equals("Mid") ? SurfaceMethod.SIMPLE
                            : SurfaceMethod.GRIDDED_SIMPLE);
        }
        JFrame frame = openTable("Plateau", "SPM_SimpleGriddedSurface_L");
        JTable table = (JTable) find(frame.getContentPane(), JTable.class, 0);
        assertEquals(2, table.getRowCount());
        JComboBox<?> sort = (JComboBox<?>) find(frame.getContentPane(), IwCombo.class, 0);
        SwingUtilities.invokeAndWait(() -> sort.setSelectedItem(Messages.get("Global_Sort_Alphabetic")));
        assertEquals("East", table.getValueAt(0, 0));
        SwingUtilities.invokeAndWait(() -> {
            table.setValueAt("35", 0, 1);
            findButton(frame.getContentPane(), Messages.get("Global_Apply")).doClick();
        });
        SurfaceParameters surface = (SurfaceParameters)
                ((SubbasinElement) basin.getElement("East")).setSurfaceMethod(
                        SurfaceMethod.GRIDDED_SIMPLE);
        assertEquals(35, surface.getValue("Initial Surface Storage Percent", 0), 1e-9);
        SwingUtilities.invokeAndWait(frame::dispose);
    }

    /**
     * The gridded surface table's Infiltration Method column shows the subbasin's own method
     * (Time Series, not the table's None) and a method chosen there and applied reaches the
     * surface the compute reads (Pak and Lee).
     */
    @Test
    void griddedSurfaceTableKeepsItsInfiltrationMethod(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Limits", dir.toString(), "");
        Basin basin = project.createNewBasin("Burnt", "", false).acquire();
        SubbasinElement sub = (SubbasinElement) basin.createElement("Sub-1", ElementType.SUBBASIN);
        SurfaceParameters surface = (SurfaceParameters) sub.setSurfaceMethod(SurfaceMethod.GRIDDED_SIMPLE);
        surface.setInfiltrationMethod("Time Series");
        JFrame frame = openTable("Burnt", "SPM_SimpleGriddedSurface_L");
        JTable table = (JTable) find(frame.getContentPane(), JTable.class, 0);
        assertEquals("Time Series", table.getValueAt(0, 3));
        SwingUtilities.invokeAndWait(() -> {
            table.setValueAt("Pak and Lee", 0, 3);
            findButton(frame.getContentPane(), Messages.get("Global_Apply")).doClick();
        });
        assertEquals("Pak and Lee", surface.getInfiltrationMethod());
        SwingUtilities.invokeAndWait(frame::dispose);
    }

    /**
     * The calculator of the simple surface table (001 SurfaceTableModel2) fills the initial storage
     * of every row from an expression, and a bad expression is refused with the interpreter's
     * message.
     */
    @Test
    void surfaceTableCalculatorFillsAndRefuses(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Calc", dir.toString(), "");
        Basin basin = project.createNewBasin("Hills", "", false).acquire();
        for (String name : new String[] {"Sub-1", "Sub-2"}) {
            ((SubbasinElement) basin.createElement(name, ElementType.SUBBASIN)).setSurfaceMethod(
                    SurfaceMethod.SIMPLE);
        }
        // the GIS characteristics the calculator's fields come from (none stored yet)
        String none = dir.resolve("none").toString();
        basin.setAnalysis(ReachAnalysis.builder().setFeaturesPath(none + ".sqlite").setSubbasinLayerId("subbasin2d")
                .setSubbasinFieldId("name").setElevationRasterPath(none + ".tif").setElevationUnits(Units.METRE)
                .setFlowDirectionRasterPath(none + ".tif").setStreamBinRasterPath("").setTargetUnits(SI.getInstance()).build());
        JFrame frame = openTable("Hills", "SPM_SimpleSurface_L");
        JTable table = (JTable) find(frame.getContentPane(), JTable.class, 0);
        SwingUtilities.invokeLater(findButton(frame.getContentPane(), Messages.get("Global_Calculate"))::doClick);
        JDialog calculator = dialog(Messages.get("Expression_Calculator_Title"));
        JTextArea text = (JTextArea) find(calculator.getContentPane(), JTextArea.class, 0);
        JButton calculate = findButton(calculator.getContentPane(), Messages.get("Expression_Calculator_Calculate"));
        SwingUtilities.invokeAndWait(() -> text.setText("3 *"));
        SwingUtilities.invokeLater(calculate::doClick);
        JDialog error = dialog(Messages.get("CalculationTask_PythonError"));
        JOptionPane pane = (JOptionPane) find(error.getContentPane(), JOptionPane.class, 0);
        assertTrue(String.valueOf(pane.getMessage()).contains("SyntaxError"), String.valueOf(pane.getMessage()));
        SwingUtilities.invokeAndWait(error::dispose);
        SwingUtilities.invokeAndWait(() -> text.setText("3 * 2"));
        SwingUtilities.invokeLater(calculate::doClick);
        waitFor(() -> "6".equals(table.getValueAt(1, 1)));
        assertEquals("6", table.getValueAt(0, 1));
        assertEquals("6", table.getValueAt(1, 1));
        SwingUtilities.invokeAndWait(() -> {
            calculator.dispose();
            findButton(frame.getContentPane(), Messages.get("Global_Apply")).doClick();
        });
        SurfaceParameters surface = (SurfaceParameters)
                ((SubbasinElement) basin.getElement("Sub-2")).setSurfaceMethod(
                        SurfaceMethod.SIMPLE);
        assertEquals(6, surface.getValue("Initial Surface Storage Percent", 0), 1e-9);
        SwingUtilities.invokeAndWait(frame::dispose);
    }

    /**
     * The calculator's math.sqrt, a function and no number, is refused with the interpreter's message;
     * so is an expression cut short in the discretization table window.
     */
    @Test
    void calculatorRefusesAResultThatIsNoNumber(@TempDir Path dir) throws Exception {
        Basin basin = Hms.hmsEngine().createProject("Calc2", dir.toString(), "").createNewBasin("Hills", "", false).acquire();
        SubbasinElement sub = (SubbasinElement) basin.createElement("Sub-1", ElementType.SUBBASIN);
        sub.setSurfaceMethod(SurfaceMethod.SIMPLE);
        sub.setLossRateMethod(LossMethodType.DEFICIT_CONSTANT);
        String none = dir.resolve("none").toString();
        basin.setAnalysis(ReachAnalysis.builder().setFeaturesPath(none + ".sqlite").setSubbasinLayerId("subbasin2d")
                .setSubbasinFieldId("name").setElevationRasterPath(none + ".tif").setElevationUnits(Units.METRE)
                .setFlowDirectionRasterPath(none + ".tif").setStreamBinRasterPath("").setTargetUnits(SI.getInstance()).build());
        // the basin table window, then the discretization table window; each shows the message
        // on the event dispatch thread, not on the calculation's worker thread
        for (String[] table : new String[][] {{"SPM_SimpleSurface_L", Messages.get("CalculationTask_PythonError"), "math.sqrt", "TypeError"},
                {"LPM_DefConst_L", "Python error", "3 *", "SyntaxError"}}) {
            JFrame frame = openTable("Hills", table[0]);
            SwingUtilities.invokeLater(findButton(frame.getContentPane(), Messages.get("Global_Calculate"))::doClick);
            JDialog calculator = dialog(Messages.get("Expression_Calculator_Title"));
            SwingUtilities.invokeAndWait(() -> ((JTextArea) find(calculator.getContentPane(), JTextArea.class, 0)).setText(table[2]));
            List<Boolean> shownOnEdt = new CopyOnWriteArrayList<>();
            AWTEventListener shown = e -> {
                if (e.getSource() instanceof JDialog d && table[1].equals(d.getTitle()) && d.isShowing()
                        && (((HierarchyEvent) e).getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0) {
                    shownOnEdt.add(SwingUtilities.isEventDispatchThread());
                }
            };
            Toolkit.getDefaultToolkit().addAWTEventListener(shown, AWTEvent.HIERARCHY_EVENT_MASK);
            SwingUtilities.invokeLater(findButton(calculator.getContentPane(), Messages.get("Expression_Calculator_Calculate"))::doClick);
            JDialog error = dialog(table[1]);
            waitFor(() -> !shownOnEdt.isEmpty());
            Toolkit.getDefaultToolkit().removeAWTEventListener(shown);
            assertEquals(List.of(true), shownOnEdt, table[0]);
            JOptionPane pane = (JOptionPane) find(error.getContentPane(), JOptionPane.class, 0);
            assertTrue(String.valueOf(pane.getMessage()).contains(table[3]), String.valueOf(pane.getMessage()));
            SwingUtilities.invokeAndWait(() -> {
                error.dispose();
                calculator.dispose();
                frame.dispose();
            });
        }
    }

    /**
     * Parameters > Loss > SCS Curve Number, which has no table of its own, opens the basin table
     * window with a column per parameter of the method (MethodTableModel): a row per subbasin with
     * that method; an edited and applied cell reaches the subbasin's loss parameters.
     */
    @Test
    void methodTableAppliesToTheLossParameters(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Losses", dir.toString(), "");
        Basin basin = project.createNewBasin("Valley", "", false).acquire();
        for (String name : new String[] {"Sub-1", "Sub-2", "Sub-3"}) {
            ((SubbasinElement) basin.createElement(name, ElementType.SUBBASIN)).setLossRateMethod(
                    name.equals("Sub-3") ? LossMethodType.INITIAL_CONSTANT
                            : LossMethodType.SCS_LOSS);
        }
        JFrame frame = openTable("Valley", "LPM_Scs_L");
        JTable table = (JTable) find(frame.getContentPane(), JTable.class, 0);
        assertEquals(2, table.getRowCount());
        assertEquals("Curve Number", table.getColumnName(2));
        SwingUtilities.invokeAndWait(() -> {
            table.setValueAt("72", 1, 2);
            findButton(frame.getContentPane(), Messages.get("Global_Apply")).doClick();
        });
        SubbasinElement sub = (SubbasinElement) basin.getElement("Sub-2");
        assertEquals(72, sub.getLossComponent().getParameters().getValue("Curve Number", 0), 1e-9);
        SwingUtilities.invokeAndWait(frame::dispose);
    }

    /**
     * With the dialog manager off (Tools > Program Settings), Parameters > Loss > SCS Curve Number
     * opens the main window's own method dialog, which holds the method's table: a row per subbasin
     * with that method; an edited and applied cell reaches the subbasin's loss parameters.
     */
    @Test
    void methodDialogWithTheDialogManagerOffAppliesItsTable(@TempDir Path dir) throws Exception {
        ProgramSettings settings = Hms.hmsEngine().programSettings();
        boolean before = settings.isDialogManagerEnabled();
        settings.setDialogManagerEnabled(false);
        JDialog[] found = new JDialog[1];
        try {
            Project project = Hms.hmsEngine().createProject("Dialogs", dir.toString(), "");
            Basin basin = project.createNewBasin("Ridge", "", false).acquire();
            for (String name : new String[] {"Sub-1", "Sub-2", "Sub-3"}) {
                ((SubbasinElement) basin.createElement(name, ElementType.SUBBASIN)).setLossRateMethod(
                        name.equals("Sub-3") ? LossMethodType.INITIAL_CONSTANT
                                : LossMethodType.SCS_LOSS);
            }
            waitForRows("Ridge", "Sub-1", "Sub-2", "Sub-3");
            SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Ridge"));
            JMenuItem map = actionItem(Hms.hmsFrame().getJMenuBar(), "ViewMapAction");
            waitFor(map::isEnabled);
            SwingUtilities.invokeAndWait(map::doClick);
            JMenuItem item = deepItem(Hms.hmsFrame().getJMenuBar(), "LPM_Scs_L");
            waitFor(item::isEnabled);
            SwingUtilities.invokeAndWait(item::doClick);
            waitFor(() -> {
                for (Window w : Window.getWindows()) {
                    if (w instanceof ScsLossDialog d && d.isShowing()) {
                        found[0] = d;
                    }
                }
                return found[0] != null;
            });
            JTable table = (JTable) find(found[0].getContentPane(), JTable.class, 0);
            assertEquals(2, table.getRowCount());
            SwingUtilities.invokeAndWait(() -> {
                table.setValueAt("72", 1, 2);
                findButton(found[0].getContentPane(), Messages.get("Global_Apply")).doClick();
            });
            SubbasinElement sub = (SubbasinElement) basin.getElement("Sub-2");
            assertEquals(72, sub.getLossComponent().getParameters().getValue("Curve Number", 0), 1e-9);
        } finally {
            settings.setDialogManagerEnabled(before);
            if (found[0] != null) {
                SwingUtilities.invokeAndWait(found[0]::dispose);
            }
        }
    }

    /** Selects the basin, opens its map and clicks the Parameters item; the table window it opens. */
    static JFrame openTable(String basinName, String itemKey) throws Exception {
        return openTable(basinName, itemKey, basinName);
    }

    /** The same, with the node named (the basin or one of its elements) selected once the map is open. */
    static JFrame openTable(String basinName, String itemKey, String selected) throws Exception {
        waitFor(() -> rows((JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 0)).contains(basinName));
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), basinName));
        JMenuItem map = actionItem(Hms.hmsFrame().getJMenuBar(), "ViewMapAction");
        waitFor(map::isEnabled);
        SwingUtilities.invokeAndWait(map::doClick);
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), selected));
        JMenuItem item = deepItem(Hms.hmsFrame().getJMenuBar(), itemKey);
        waitFor(item::isEnabled);
        SwingUtilities.invokeAndWait(item::doClick);
        JFrame[] frame = new JFrame[1];
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JFrame f && f.isShowing() && f.getTitle().endsWith("[" + basinName + "]")) {
                    frame[0] = f;
                }
            }
            return frame[0] != null;
        });
        return frame[0];
    }

    /** The dialog with that title once it shows. */
    static JDialog dialog(String title) throws Exception {
        JDialog[] found = new JDialog[1];
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog d && d.isShowing() && title.equals(d.getTitle())) {
                    found[0] = d;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    static JButton findButton(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof JButton b && text.equals(b.getText())) {
                return b;
            }
            if (child instanceof Container inner) {
                JButton found = findButton(inner, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static JMenuItem actionItem(MenuElement menu, String action) {
        if (!SwingUtilities.isEventDispatchThread()) {
            // the menus are walked on the event thread, where they are rebuilt
            JMenuItem[] found = new JMenuItem[1];
            try {
                SwingUtilities.invokeAndWait(() -> found[0] = actionItem(menu, action));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return found[0];
        }
        for (MenuElement e : menu.getSubElements()) {
            if (e instanceof JMenuItem it && it.getAction() != null
                    && it.getAction().getClass().getSimpleName().equals(action)) {
                return it;
            }
            JMenuItem found = actionItem(e, action);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static JMenuItem deepItem(MenuElement menu, String text) {
        for (MenuElement e : menu.getSubElements()) {
            if (e instanceof JMenuItem it && text.equals(it.getText())) {
                return it;
            }
            JMenuItem found = deepItem(e, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** File > Save As opens the copy under its new name; File > Delete removes the files the project wrote. */
    @Test
    void saveAsThenDelete(@TempDir Path dir) throws Exception {
        Run run = demoRun(dir, "Original");
        computeSelected(run);
        DialogAnswers.start("Copy", dir.toFile());
        SwingUtilities.invokeLater(actionItem(Hms.hmsFrame().getJMenuBar(), "SaveProjectAsAction")::doClick);
        waitFor(() -> Hms.hmsEngine().project() != null && Hms.hmsEngine().project().getName().equals("Copy"));
        assertEquals("Copy", Hms.hmsEngine().project().getName());
        JTextArea messages = (JTextArea) find(Hms.hmsFrame().getContentPane(), JTextArea.class, 0);
        assertFalse(messages.getText().contains("Exception"), messages.getText());
        answer(JOptionPane.YES_OPTION);
        SwingUtilities.invokeAndWait(actionItem(Hms.hmsFrame().getJMenuBar(), "DeleteProjectAction")::doClick);
        waitFor(() -> Hms.hmsEngine().project() == null);
        // the project closes before the delete task removes its files
        waitFor(() -> dir.toFile().list((d, n) -> n.startsWith("Copy")).length == 0);
        assertEquals(0, dir.toFile().list((d, n) -> n.startsWith("Copy")).length);
        assertTrue(dir.resolve("Upper.basin").toFile().exists(), "the original project's basin stays");
    }

    /**
     * File > Save As into another folder archives the project there (ProjectArchiver) and opens
     * the archive: its run, basin and trial come along, the log and results the program wrote
     * stay behind.
     */
    @Test
    void saveAsIntoAnotherFolderArchivesTheProject(@TempDir Path dir) throws Exception {
        Run run = demoRun(dir.resolve("a"), "Original");
        Hms.hmsEngine().project().getOptimizationManager().createTrial("Trial 1", run.getName(), "Outlet");
        computeSelected(run);
        Files.writeString(dir.resolve("a").resolve("Original_2D.log"), "log");
        DialogAnswers answers = DialogAnswers.start("Archived", dir.resolve("b").toFile());
        SwingUtilities.invokeLater(actionItem(Hms.hmsFrame().getJMenuBar(), "SaveProjectAsAction")::doClick);
        assertTrue(answers.finish());
        waitFor(() -> Hms.hmsEngine().project() != null && Hms.hmsEngine().project().getName().equals("Archived"));
        Project archived = Hms.hmsEngine().project();
        assertEquals(dir.resolve("b").toString(), archived.projectDirectory());
        assertTrue(dir.resolve("b").resolve("Archived.hms").toFile().exists());
        assertFalse(dir.resolve("b").resolve("Original_2D.log").toFile().exists());
        assertTrue(dir.resolve("a").resolve("results").toFile().isDirectory(), "the run wrote its results folder");
        assertFalse(dir.resolve("b").resolve("results").toFile().exists());
        assertTrue(dir.resolve("b").resolve("Upper.basin").toFile().exists());
        assertEquals(List.of("Run 1"), archived.getRunManager().getRuns().stream().map(Run::getName).toList());
        assertEquals("Trial 1", archived.getOptimizationManager().getTrials().get(0).getName());
        ProjectFilesFlowTest.tasksEnded();
    }

    /** File > New with an empty name says a name is required and asks again. */
    @Test
    void newProjectRefusesAnEmptyName() throws Exception {
        answer("  ");
        SwingUtilities.invokeLater(actionItem(Hms.hmsFrame().getJMenuBar(), "NewProjectAction")::doClick);
        String[] message = new String[1];
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog d && d.isShowing()
                        && find(d.getContentPane(), JOptionPane.class, 0) instanceof JOptionPane pane
                        && pane.getMessageType() == JOptionPane.ERROR_MESSAGE) {
                    message[0] = String.valueOf(pane.getMessage());
                    SwingUtilities.invokeLater(() -> pane.setValue(JOptionPane.OK_OPTION));
                }
            }
            return message[0] != null;
        });
        assertEquals("A project name is required.", message[0]);
        // the name is asked again once the message has closed (answered before, the message took the answer)
        waitFor(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof JDialog d && d.isShowing()
                && find(d.getContentPane(), JOptionPane.class, 0) instanceof JOptionPane pane
                && pane.getMessageType() != JOptionPane.ERROR_MESSAGE));
        answer(JOptionPane.CANCEL_OPTION);
        // the name asked again is cancelled: the action ends with no dialog left
        waitFor(() -> Arrays.stream(Window.getWindows()).noneMatch(w -> w instanceof JDialog && w.isShowing()));
    }

    /**
     * Answers the next option panes that show, each once the one before has closed: an input value
     * is typed and confirmed, an option (YES_OPTION ...) is chosen.
     */
    static void answer(Object... answers) {
        Thread t = new Thread(() -> {
            // the dialog answered; answered again while it still shows unanswered (a dialog resets
            // its pane's value when it is shown, which may come after the first answer)
            JDialog[] answered = new JDialog[1];
            int next = 0;
            for (int i = 0; i < 300; i++) {
                if (answered[0] != null && !answered[0].isShowing()) {
                    if (++next == answers.length) {
                        return;
                    }
                    answered[0] = null;
                }
                Object answer = answers[next];
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog d && d.isShowing() && (answered[0] == null || d == answered[0])
                            && find(d.getContentPane(), JOptionPane.class, 0) instanceof JOptionPane pane
                            && pane.getValue() == JOptionPane.UNINITIALIZED_VALUE) {
                        answered[0] = d;
                        SwingUtilities.invokeLater(() -> {
                            if (answer instanceof String text) {
                                pane.setInputValue(text);
                                pane.setValue(JOptionPane.OK_OPTION);
                            } else {
                                pane.setValue(answer);
                            }
                        });
                        break;
                    }
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }

    /** A frequency storm met model selected in the explorer shows its editor below the trees. */
    @Test
    void selectedMetModelShowsItsEditor(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Editors", dir.toString(), "");
        MetModel met = new MetModel("Storm");
        met.setPrecipMethod(PrecipMethod.FREQ_HYPOTHETICAL);
        project.addMetProxy(new MetProxy(met));
        waitForRows("Storm");
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Storm"));
        waitFor(() -> find(Hms.hmsFrame().getContentPane(), FrequencyPanel.class, 0) != null);
        assertTrue(find(Hms.hmsFrame().getContentPane(), FrequencyPanel.class, 0).isShowing());
    }

    /**
     * Components > Create > Time-Series Data offers the gage kinds by their display names (the
     * temperature gage's key, which has no text) and the one chosen is the kind made; the
     * Time-Series Data Manager's kind list shows the same names.
     */
    @Test
    void createTimeSeriesOffersTheGageKindsByName(@TempDir Path dir) throws Exception {
        Hms.hmsEngine().createProject("Kinds", dir.toString(), "");
        SwingUtilities.invokeLater(actionItem(Hms.hmsFrame().getJMenuBar(), "CreateTimeSeriesAction")::doClick);
        JComboBox<?> kinds = (JComboBox<?>) find(dialog(Messages.getString("CM_CreateComponents")).getContentPane(), JComboBox.class, 0);
        assertEquals("Temperature Gage", kinds.getItemAt(3));
        answer("Temperature Gage", "Air", "");
        waitFor(() -> ModelRegistry.findSeries("Air", GageType.TEMPERATURE_GAGE) != null);
        assertTrue(ModelRegistry.findSeries("Air", GageType.TEMPERATURE_GAGE) != null);
        SwingUtilities.invokeLater(actionItem(Hms.hmsFrame().getJMenuBar(), "TimeSeriesManagerAction")::doClick);
        JDialog manager = dialog(Messages.getString("CM_TimeSeriesManager_L"));
        @SuppressWarnings("unchecked")
        JComboBox<ObjectType> managed = (JComboBox<ObjectType>) find(manager.getContentPane(), JComboBox.class, 0);
        SwingUtilities.invokeAndWait(() -> assertEquals("Temperature Gage", ((JLabel) managed.getRenderer()
                .getListCellRendererComponent(new JList<>(), managed.getItemAt(3), 3, false, false)).getText()));
        SwingUtilities.invokeAndWait(manager::dispose);
        waitForTasks();
    }

    /**
     * Trials, forecasts, depth-area and uncertainty analyses show in the compute tree and are kept when the
     * project is saved and reopened; a met model deleted is not.
     */
    @Test
    void analysesAreKeptOnReopen(@TempDir Path dir) throws Exception {
        Run run = demoRun(dir, "Analyses");
        Project project = Hms.hmsEngine().project();
        project.getOptimizationManager().createTrial("Fit", run.getName(), "Outlet");
        project.getMonteCarloManager().createAnalysis("Spread", run.getName(), "Outlet");
        project.getForecastManager().createForecast("Tomorrow").setBasinName("Upper");
        new DepthAreaIdTask("Storm").execute();
        project.getDepthAreaAnalysisManager().getAnalysis("Storm", false).setRunName(run.getName());
        project.getDepthAreaAnalysisManager().getAnalysis("Storm", false).addElement("Outlet");
        project.createNewMet("Wet", "", false);
        new DeleteTask(ObjectType.MET, "Wet").execute();
        JTree computes = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 1);
        waitFor(() -> rows(computes).containsAll(List.of("Fit", "Spread", "Tomorrow", "Storm")));
        ResultsReopenFlowTest.save();
        Hms.hmsEngine().openProject(new File(project.projectFileName()), new HashMap<>());
        Project reopened = Hms.hmsEngine().project();
        assertTrue(reopened != project);
        assertEquals("Outlet", reopened.getOptimizationManager().getOptimization("Fit").getElementName());
        assertEquals(run.getName(), reopened.getMonteCarloManager().getAnalysis("Spread").getRunName());
        assertEquals("Upper", reopened.getForecastManager().getForecast("Tomorrow").getBasinName());
        assertEquals(List.of("Outlet"), reopened.getDepthAreaAnalysisManager().getAnalysis("Storm", false).getElementNames());
        assertTrue(reopened.getMetProxy("Wet") == null, "a deleted met model stays deleted");
        waitFor(() -> rows(computes).containsAll(List.of("Fit", "Spread", "Tomorrow", "Storm")));
        assertTrue(rows(computes).containsAll(List.of("Fit", "Spread", "Tomorrow", "Storm")), rows(computes).toString());
    }

    /**
     * An ensemble analysis of the project's two runs shows in the compute tree of the reopened
     * project; its popup's Compute computes each member.
     */
    @Test
    void ensembleAnalysisComputesFromTheExplorer(@TempDir Path dir) throws Exception {
        Run run = demoRun(dir, "Ensembles");
        Project project = Hms.hmsEngine().project();
        // a met model with a file, so that it reopens with the project
        project.createNewMet("Wet", "", false);
        run.setMetName("Wet");
        Run second = project.getRunManager().copyRun(run.getName(), "Run 2");
        EnsembleAnalysis analysis = project.getEnsembleAnalysisManager().createAnalysis("Members");
        analysis.addMember(run.getName());
        analysis.addMember(second.getName());
        ResultsReopenFlowTest.save();
        Hms.hmsEngine().openProject(new File(project.projectFileName()), new HashMap<>());
        EnsembleAnalysis reopened = Hms.hmsEngine().project().getEnsembleAnalysisManager().getAnalysis("Members");
        assertEquals(List.of("Run 1", "Run 2"), reopened.getMemberNames());
        JTree computes = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 1);
        waitFor(() -> rows(computes).contains("Members"));
        // the compute tree's tab of the explorer shows, and the tab shown before comes back
        JTabbedPane tabs = (JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, computes);
        int shown = tabs.getSelectedIndex();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (SwingUtilities.isDescendingFrom(computes, tabs.getComponentAt(i))) {
                int tab = i;
                SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(tab));
            }
        }
        popup(computes, "Members", "PE2_Popup_EnsembleAnalysis_Compute");
        SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(shown));
        // the store holds Run 1's outflow while Run 2 still computes: the compute task is waited for
        waitFor(reopened::hasResults);
        waitForTasks();
        assertTrue(reopened.hasResults());
        assertEquals(6, reopened.getMemberOutflow(2, "Outlet").length);
    }

    /**
     * Compute > Create Uncertainty Analysis makes one of the samples typed. A trial's popup Add
     * Parameter adds the element's parameter with the limits typed; an uncertainty analysis's adds
     * one drawn from the distribution picked, with the values typed; a parameter's node deletes it.
     */
    @Test
    void trialAndUncertaintyPopupsAddParameters(@TempDir Path dir) throws Exception {
        Run run = demoRun(dir, "Parameters");
        Project project = Hms.hmsEngine().project();
        Trial trial = project.getOptimizationManager().createTrial("Fit", run.getName(), "Outlet");
        // Compute > Create Uncertainty Analysis: its name, run, element and number of samples
        DialogAnswers created = DialogAnswers.start("Spread", run.getName(), "Outlet", "20");
        SwingUtilities.invokeLater(actionItem(Hms.hmsFrame().getJMenuBar(), "CreateUncertaintyAnalysisAction")::doClick);
        assertTrue(created.finish());
        // made away from the event thread, then given its samples
        waitFor(() -> project.getMonteCarloManager().getAnalysis("Spread") != null
                && project.getMonteCarloManager().getAnalysis("Spread").getSampleCount() == 20);
        MonteCarloAnalysis analysis = project.getMonteCarloManager().getAnalysis("Spread");
        assertEquals(20, analysis.getSampleCount());
        JTree computes = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 1);
        waitFor(() -> rows(computes).containsAll(List.of("Fit", "Spread")));
        JTabbedPane tabs = (JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, computes);
        int shown = tabs.getSelectedIndex();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (SwingUtilities.isDescendingFrom(computes, tabs.getComponentAt(i))) {
                int tab = i;
                SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(tab));
            }
        }
        try {
            DialogAnswers answers = DialogAnswers.start((Consumer<JOptionPane>) pane -> {
                ((JTextField) find(pane, JTextField.class, 0)).setText("Lag Time");
                ((JTextField) find(pane, JTextField.class, 1)).setText("10");
                ((JTextField) find(pane, JTextField.class, 2)).setText("90");
            });
            popup(computes, "Fit", "PE2_Popup_OptTrial_AddParam");
            assertTrue(answers.finish());
            TrialParameter parameter = trial.getParameters().get(0);
            assertEquals(List.of("Outlet", "Lag Time", 10.0, 90.0), List.of(parameter.getElementName(),
                    parameter.getParameterName(), parameter.getMinimum(), parameter.getMaximum()));

            answers = DialogAnswers.start((Consumer<JOptionPane>) pane -> {
                ((JTextField) find(pane, JTextField.class, 0)).setText("Lag Time");
                ((JComboBox<?>) find(pane, JComboBox.class, 1))
                        .setSelectedItem(DistributionType.NORMAL);
            }, (Consumer<JOptionPane>) pane -> {
                // each value's field follows its label
                Container values = ((JTextField) find(pane, JTextField.class, 0)).getParent();
                for (int i = 0; i + 1 < values.getComponentCount(); i += 2) {
                    String label = ((JLabel) values.getComponent(i)).getText();
                    if (label.equals("Mean") || label.equals("Standard Deviation")) {
                        ((JTextField) values.getComponent(i + 1)).setText(label.equals("Mean") ? "30" : "5");
                    }
                }
            });
            popup(computes, "Spread", "PE2_Popup_UncertaintyAnalysis_AddParam");
            assertTrue(answers.finish());
            NormalDistributionData normal = (NormalDistributionData)
                    analysis.getParameters().get(0).getDistribution();
            assertEquals(30.0, normal.getMean().doubleValue());
            assertEquals(5.0, normal.getStandardDeviation().doubleValue());

            // each parameter shows under its trial or analysis; the trial's one's popup deletes it
            waitFor(() -> rows(computes).stream().filter("Outlet - Lag Time"::equals).count() == 2);
            answers = DialogAnswers.start("OK");
            popup(computes, "Outlet - Lag Time", "PE2_Popup_OptTrial_DeleteParam");
            assertTrue(answers.finish());
            assertTrue(trial.getParameters().isEmpty());
            assertEquals(1, analysis.getParameters().size());
        } finally {
            SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(shown));
        }
    }

    /**
     * A trial chosen in the compute tree, then deleted from its popup, is current no more: the
     * compute box lists none and the run only, and Compute Current is off.
     */
    @Test
    void aDeletedTrialIsCurrentNoMore(@TempDir Path dir) throws Exception {
        Run run = demoRun(dir, "TrialGone");
        Hms.hmsEngine().project().getOptimizationManager().createTrial("Fit", run.getName(), "Outlet");
        assertEquals(List.of(Messages.getString("MainFrame_CurrentCompute_None"),
                Messages.getString("MainFrame_CurrentCompute_Run") + " " + run.getName()),
                chosenAndAnswered("Fit", "PE2_Popup_OptTrial_Delete", "OK"));
    }

    /** The same for an uncertainty analysis. */
    @Test
    void aDeletedUncertaintyAnalysisIsCurrentNoMore(@TempDir Path dir) throws Exception {
        Run run = demoRun(dir, "SpreadGone");
        Hms.hmsEngine().project().getMonteCarloManager().createAnalysis("Spread", run.getName(), "Outlet");
        assertEquals(List.of(Messages.getString("MainFrame_CurrentCompute_None"),
                Messages.getString("MainFrame_CurrentCompute_Run") + " " + run.getName()),
                chosenAndAnswered("Spread", "PE2_Popup_UncertaintyAnalysis_Delete", "OK"));
    }

    /** The same for a depth-area analysis. */
    @Test
    void aDeletedDepthAreaAnalysisIsCurrentNoMore(@TempDir Path dir) throws Exception {
        Run run = demoRun(dir, "AreaGone");
        Hms.hmsEngine().project().getDepthAreaAnalysisManager().createAnalysis("Area");
        assertEquals(List.of(Messages.getString("MainFrame_CurrentCompute_None"),
                Messages.getString("MainFrame_CurrentCompute_Run") + " " + run.getName()),
                chosenAndAnswered("Area", "PE2_Popup_AnalysisDepthArea_Delete", "OK"));
    }

    /**
     * An ensemble analysis chosen, then deleted from its popup, is current no more: Compute Current
     * is off. The box, which lists no ensembles, lists none and the run only (it kept an entry
     * "ENSEMBLE_ANALYSIS Members" added when the analysis was chosen).
     */
    @Test
    void aDeletedEnsembleAnalysisIsCurrentNoMore(@TempDir Path dir) throws Exception {
        Run run = demoRun(dir, "MembersGone");
        Hms.hmsEngine().project().getEnsembleAnalysisManager().createAnalysis("Members").addMember(run.getName());
        assertEquals(List.of(Messages.getString("MainFrame_CurrentCompute_None"),
                Messages.getString("MainFrame_CurrentCompute_Run") + " " + run.getName()),
                chosenAndAnswered("Members", "PE2_Popup_EnsembleAnalysis_Delete", "OK"));
        assertEquals(null, ModelRegistry.getCurrentCompute());
    }

    /** The same for a frequency analysis: Compute Current is off and none is current. */
    @Test
    void aDeletedFrequencyAnalysisIsCurrentNoMore(@TempDir Path dir) throws Exception {
        Run run = demoRun(dir, "CurveGone");
        Hms.hmsEngine().project().getFrequencyAnalysisManager().createAnalysis("Curve").addOrdinate(run.getName(), 1.0);
        chosenAndAnswered("Curve", "PE2_Popup_FrequencyAnalysis_Delete", "OK");
        assertEquals(null, ModelRegistry.getCurrentCompute());
    }

    /** The same for a forecast, then for a run: the box lists none and the first run only. */
    @Test
    void aDeletedForecastOrRunIsCurrentNoMore(@TempDir Path dir) throws Exception {
        Run run = demoRun(dir, "RunGone");
        Project project = Hms.hmsEngine().project();
        project.getForecastManager().createForecast("Tomorrow");
        project.getRunManager().copyRun(run.getName(), "Run 2");
        List<Object> left = List.of(Messages.getString("MainFrame_CurrentCompute_None"),
                Messages.getString("MainFrame_CurrentCompute_Run") + " " + run.getName(),
                Messages.getString("MainFrame_CurrentCompute_Run") + " Run 2");
        assertEquals(left, chosenAndAnswered("Tomorrow", "PE2_Popup_ForecastAlt_Delete", "OK"));
        assertEquals(left.subList(0, 2), chosenAndAnswered("Run 2", "PE2_Popup_Run_Delete", "OK"));
    }

    /** An uncertainty analysis renamed from its popup is current no more; the box lists it under its new name. */
    @Test
    void aRenamedUncertaintyAnalysisIsCurrentNoMore(@TempDir Path dir) throws Exception {
        Run run = demoRun(dir, "SpreadRenamed");
        Hms.hmsEngine().project().getMonteCarloManager().createAnalysis("Spread", run.getName(), "Outlet");
        assertEquals(List.of(Messages.getString("MainFrame_CurrentCompute_None"),
                Messages.getString("MainFrame_CurrentCompute_Run") + " " + run.getName(),
                Messages.getString("MainFrame_CurrentCompute_Uncertainty") + " Wide"),
                chosenAndAnswered("Spread", "PE2_Popup_UncertaintyAnalysis_Rename", "Wide"));
    }

    /**
     * A run, trial, forecast, depth-area and uncertainty analysis made after the project opens are
     * listed in the compute box at once, by kind, none of them current.
     */
    @Test
    void newComputesShowInTheComputeBox(@TempDir Path dir) throws Exception {
        Run run = demoRun(dir, "BoxNew");
        computeEntries(); // the box rebuilt for the opened project
        Project project = Hms.hmsEngine().project();
        project.getRunManager().copyRun(run.getName(), "Run 2");
        project.getOptimizationManager().createTrial("Fit", run.getName(), "Outlet");
        project.getForecastManager().createForecast("Tomorrow");
        project.getDepthAreaAnalysisManager().createAnalysis("Area");
        project.getMonteCarloManager().createAnalysis("Spread", run.getName(), "Outlet");
        assertEquals(List.of(Messages.getString("MainFrame_CurrentCompute_None"),
                Messages.getString("MainFrame_CurrentCompute_Run") + " Run 1",
                Messages.getString("MainFrame_CurrentCompute_Run") + " Run 2",
                Messages.getString("MainFrame_CurrentCompute_Trial") + " Fit",
                Messages.getString("MainFrame_CurrentCompute_Forecast") + " Tomorrow",
                Messages.getString("MainFrame_CurrentCompute_DepthArea") + " Area",
                Messages.getString("MainFrame_CurrentCompute_Uncertainty") + " Spread"), computeEntries());
        assertEquals(0, computeBox().getSelectedIndex());
    }

    /**
     * A run chosen in the compute box becomes current as when chosen in the compute tree: Compute
     * Current computes it and not the run chosen before.
     */
    @Test
    void aRunChosenInTheComputeBoxIsComputed(@TempDir Path dir) throws Exception {
        Run first = demoRun(dir, "BoxChoice");
        Run second = Hms.hmsEngine().project().getRunManager().copyRun(first.getName(), "Run 2");
        String entry = Messages.getString("MainFrame_CurrentCompute_Run") + " " + second.getName();
        JTree computes = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 1);
        waitFor(() -> rows(computes).contains(second.getName()));
        for (Run run : List.of(second, first)) { // each chosen in the tree shows in the box
            SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), run.getName()));
            waitFor(() -> ModelRegistry.getCurrentCompute() == run);
        }
        waitForTasks();
        // the pointer over the entry in the box's list, the button let go there
        JList<?> list = ((ComboPopup) computeBox().getUI().getAccessibleChild(computeBox(), 0)).getList();
        SwingUtilities.invokeAndWait(() -> list.setSelectedValue(entry, false));
        Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new MouseEvent(list, MouseEvent.MOUSE_RELEASED,
                System.currentTimeMillis(), 0, 2, 2, 1, false, MouseEvent.BUTTON1));
        waitFor(() -> ModelRegistry.getCurrentCompute() == second);
        SwingUtilities.invokeAndWait(item(Messages.getString("CO_ComputeCurrent_L"))::doClick);
        waitFor(() -> first.hasResults() || second.hasResults());
        waitForTasks();
        assertEquals(List.of(false, true), List.of(first.hasResults(), second.hasResults()));
    }

    /**
     * Chooses the compute of that name in the compute tree and clicks its popup item, whose dialog
     * takes the answer; the entries of the compute box after, once Compute Current is off.
     */
    private static List<Object> chosenAndAnswered(String name, String item, Object answer) throws Exception {
        JTree computes = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 1);
        waitFor(() -> rows(computes).contains(name));
        JTabbedPane tabs = (JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, computes);
        int shown = tabs.getSelectedIndex();
        SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(1));
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), name));
        waitFor(() -> ModelRegistry.getCurrentCompute() != null && name.equals(ModelRegistry.getCurrentCompute().getName()));
        DialogAnswers answers = DialogAnswers.start(answer);
        popup(computes, name, item);
        assertTrue(answers.finish());
        SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(shown));
        waitForTasks();
        waitFor(() -> !item(Messages.getString("CO_ComputeCurrent_L")).isEnabled());
        assertFalse(item(Messages.getString("CO_ComputeCurrent_L")).isEnabled());
        return computeEntries();
    }

    /** The entries of the compute box, once the event thread has run what it was handed. */
    private static List<Object> computeEntries() throws Exception {
        waitForTasks();
        List<Object> entries = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            for (int k = 0; k < computeBox().getItemCount(); k++) {
                entries.add(computeBox().getItemAt(k));
            }
        });
        return entries;
    }

    /** The current compute box of the compute toolbar: the box whose first entry stands for none. */
    @SuppressWarnings("unchecked")
    static JComboBox<Object> computeBox() {
        for (int i = 0; find(Hms.hmsFrame().getContentPane(), JComboBox.class, i) instanceof JComboBox<?> box; i++) {
            if (box.getItemCount() > 0 && Messages.getString("MainFrame_CurrentCompute_None").equals(box.getItemAt(0))) {
                return (JComboBox<Object>) box;
            }
        }
        return null;
    }

    /** The texts of the tree's rows, every row expanded. */
    static List<String> rows(JTree tree) {
        List<String> rows = new ArrayList<>();
        try {
            SwingUtilities.invokeAndWait(() -> {
                for (int r = 0; r < tree.getRowCount(); r++) {
                    tree.expandRow(r);
                    rows.add(String.valueOf(tree.getPathForRow(r).getLastPathComponent()));
                }
            });
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return rows;
    }

    /** The output controls of the selected run open from the results tree; a series row's include cell takes an edit. */
    @Test
    void outputControlsOpenFromTheResultsTree(@TempDir Path dir) throws Exception {
        Run run = demoRun(dir, "Outputs");
        Hms.hmsEngine().project().getBasin("Upper").createElement("Reservoir-1", ElementType.RESERVOIR);
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), run.getName()));
        JTree tree = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 2);
        waitFor(() -> rows(tree).contains("TS_Output_Controls_Title"));
        doubleClick(tree, "TS_Output_Controls_Title]");
        JDialog[] shown = new JDialog[1];
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog d && d.isShowing() && "TS_Output_Controls_Title".equals(d.getTitle())) {
                    shown[0] = d;
                }
            }
            return shown[0] != null;
        });
        try {
            JTable table = (JTable) find(shown[0].getContentPane(), JTable.class, 0);
            boolean editable = false;
            for (int r = 0; r < table.getRowCount(); r++) {
                for (int c = 0; c < table.getColumnCount(); c++) {
                    editable |= table.getModel().isCellEditable(r, c);
                }
            }
            assertTrue(table.getRowCount() > 0 && editable);
        } finally {
            SwingUtilities.invokeAndWait(shown[0]::dispose);
        }
    }

    /**
     * The explorer's element popup: Move Up puts Junction-1 first; Copy, then Edit > Clear
     * Selection and Edit > Paste on the basin's map, adds a copy of it; the map's reach tool
     * drawn from a new junction to Outlet connects them.
     */
    @Test
    void explorerMoveUpAndCopyThenPaste(@TempDir Path dir) throws Exception {
        demoRun(dir, "Explorer");
        Basin basin = Hms.hmsEngine().project().getBasin("Upper");
        basin.getElement("Junction-1").getModel().setPosition(500, 500);
        basin.getElement("Outlet").getModel().setPosition(1500, -500);
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Upper"));
        JMenuItem map = actionItem(Hms.hmsFrame().getJMenuBar(), "ViewMapAction");
        waitFor(map::isEnabled);
        SwingUtilities.invokeAndWait(map::doClick);
        JTree components = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 0);
        popup(components, "Junction-1", "PE1_Popup_Junction_MoveUp");
        waitFor(() -> basin.getElementNames().get(0).equals("Junction-1"));
        assertEquals("Junction-1", basin.getElementNames().get(0));
        popup(components, "Junction-1", "PE1_Popup_Subbasin_Copy");
        SwingUtilities.invokeAndWait(() -> ModelRegistry.setSelection(List.of(), MainWindowFlowTest.class));
        JMenuItem paste = deepItem(Hms.hmsFrame().getJMenuBar(), "ED_Paste_L");
        waitFor(paste::isEnabled);
        SwingUtilities.invokeAndWait(paste::doClick);
        waitFor(() -> basin.getElementNames().size() == 3);
        assertEquals(3, basin.getElementNames().size());
        // the reach tool drawn from a new junction to Outlet connects them through the new reach
        basin.createElement("Headwater", ElementType.JUNCTION).getModel().setPosition(500, -500);
        MapView view = Hms.hmsFrame().getActiveMapPanel();
        SwingUtilities.invokeAndWait(() -> {
            Hms.hmsFrame().setMapTool(4);
            Point2D origin = view.toCanvas(0, 0);
            double scale = 1.0 / (view.toCanvas(1, 0).getX() - origin.getX());
            int[] from = {(int) Math.round((500 - origin.getX()) * scale), (int) Math.round((origin.getY() + 500) * scale)};
            int[] to = {(int) Math.round((1500 - origin.getX()) * scale), (int) Math.round((origin.getY() + 500) * scale)};
            view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_PRESSED, 0, 0, from[0], from[1], 1, false));
            view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_RELEASED, 0, 0, to[0], to[1], 1, false));
        });
        BasinElement4 reach = basin.getElements(ElementType.REACH).get(0);
        assertEquals(reach, basin.getElement("Headwater").getDownstreamBasinElement());
        assertEquals(basin.getElement("Outlet"), reach.getDownstreamBasinElement());
    }

    /**
     * A forecast selected in the compute tree: Compute > Forecast Blending opens its blending
     * dialog; a trial selected enables Compute > Trial Settings.
     */
    @Test
    void computeMenuFollowsTheSelectedAnalysis(@TempDir Path dir) throws Exception {
        Run run = demoRun(dir, "Blending");
        Project project = Hms.hmsEngine().project();
        project.getForecastManager().createForecast("Tomorrow").setBasinName("Upper");
        project.getOptimizationManager().createTrial("Fit", run.getName(), "Outlet");
        JTree computes = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 1);
        waitFor(() -> rows(computes).containsAll(List.of("Fit", "Tomorrow")));
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Fit"));
        JMenuItem trial = actionItem(Hms.hmsFrame().getJMenuBar(), "TrialSettingsAction");
        waitFor(() -> trial.isEnabled() && trial.isVisible());
        assertTrue(trial.isEnabled() && trial.isVisible());
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Tomorrow"));
        JMenuItem blending = actionItem(Hms.hmsFrame().getJMenuBar(), "ForecastBlendingAction");
        waitFor(blending::isVisible);
        SwingUtilities.invokeAndWait(blending::doClick);
        Window[] shown = new Window[1];
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof ForeBlendDialog && w.isShowing()) {
                    shown[0] = w;
                }
            }
            return shown[0] != null;
        });
        assertTrue(shown[0] != null);
        SwingUtilities.invokeAndWait(shown[0]::dispose);
    }

    /**
     * A gage and a paired-data table made in a project without any show in the explorer at once;
     * the table renamed from its popup shows under its new name only; a time window made from the
     * gage's popup shows under the gage.
     */
    @Test
    void newDataGroupsShowInTheExplorer(@TempDir Path dir) throws Exception {
        Hms.hmsEngine().createProject("Data", dir.toString(), "");
        SwingUtilities.invokeAndWait(() -> { });
        new DataCreateTask(ObjectType.TS_PRECIP_GAGE, "Gage 1", "").execute();
        new DataCreateTask(ObjectType.SD_FUNCTION, "Table 1", "").execute();
        JTree components = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 0);
        waitFor(() -> rows(components).containsAll(List.of("Gage 1", "Table 1")));
        assertTrue(rows(components).containsAll(List.of("Gage 1", "Table 1")));
        fill("Table 2");
        popup(components, "Table 1", "PE1_Popup_Paired_Rename");
        waitFor(() -> rows(components).contains("Table 2"));
        assertTrue(rows(components).contains("Table 2"));
        assertFalse(rows(components).contains("Table 1"), rows(components).toString());
        fill("01Jan2020, 00:00", "02Jan2020, 00:00");
        popup(components, "Gage 1", "PE1_Popup_Gage_CreateWindow");
        waitFor(() -> rows(components).indexOf("Gage 1") + 1 < rows(components).size()
                && !rows(components).get(rows(components).indexOf("Gage 1") + 1).startsWith("PE1_"));
        List<String> shown = rows(components);
        assertFalse(shown.get(shown.indexOf("Gage 1") + 1).startsWith("PE1_"), shown.toString());
    }

    /** Types the texts into the text fields of the next option pane that shows, in order, and confirms it. */
    static void fill(String... texts) {
        Thread t = new Thread(() -> {
            try {
                waitFor(() -> {
                    for (Window w : Window.getWindows()) {
                        if (w instanceof JDialog d && d.isShowing()
                                && find(d.getContentPane(), JOptionPane.class, 0) instanceof JOptionPane pane) {
                            SwingUtilities.invokeLater(() -> {
                                for (int i = 0; i < texts.length; i++) {
                                    ((JTextField) find(pane, JTextField.class, i)).setText(texts[i]);
                                }
                                pane.setValue(JOptionPane.OK_OPTION);
                            });
                            return true;
                        }
                    }
                    return false;
                });
            } catch (InterruptedException e) {
                // the test ends
            }
        });
        t.setDaemon(true);
        t.start();
    }

    /** Right-clicks the tree row of that text and clicks the popup item of that text. */
    public static void popup(JTree tree, String row, String item) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (int r = 0; r < tree.getRowCount(); r++) {
                tree.expandRow(r);
                if (String.valueOf(tree.getPathForRow(r).getLastPathComponent()).equals(row)) {
                    tree.setSelectionRow(r);
                    Rectangle b = tree.getRowBounds(r);
                    for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED}) {
                        tree.dispatchEvent(new MouseEvent(tree, id, 0, InputEvent.BUTTON3_DOWN_MASK,
                                b.x + 2, b.y + 2, 1, true, MouseEvent.BUTTON3));
                    }
                    return;
                }
            }
        });
        JMenuItem[] found = new JMenuItem[1];
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w instanceof RootPaneContainer c) {
                    found[0] = found[0] != null ? found[0] : findItem(c.getRootPane().getLayeredPane(), item);
                }
            }
            return found[0] != null;
        });
        SwingUtilities.invokeAndWait(found[0]::doClick);
    }

    private static JMenuItem findItem(Container c, String text) {
        for (Component k : c.getComponents()) {
            if (k instanceof JMenuItem it && text.equals(it.getText()) && it.isShowing()) {
                return it;
            }
            if (k instanceof Container inner && findItem(inner, text) != null) {
                return findItem(inner, text);
            }
        }
        return null;
    }

    /** Double-clicks the row of the tree whose path ends with the text. */
    static void doubleClick(JTree tree, String end) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (int r = 0; r < tree.getRowCount(); r++) {
                tree.expandRow(r);
                if (tree.getPathForRow(r).toString().endsWith(end)) {
                    Rectangle b = tree.getRowBounds(r);
                    tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, 0, 0, b.x + 2, b.y + 2, 2, false));
                    return;
                }
            }
        });
    }

    /** A project with a basin Outlet ← Junction-1, a met model, a control and a run of them. */
    static Run demoRun(Path dir, String name) throws Exception {
        Project project = Hms.hmsEngine().createProject(name, dir.toString(), "");
        Basin basin = project.createNewBasin("Upper", "", false).acquire();
        basin.createElement("Outlet", ElementType.JUNCTION);
        basin.createElement("Junction-1", ElementType.JUNCTION);
        basin.connect("Junction-1", "Outlet", true);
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
        waitFor(() -> rows((JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 0)).contains("Upper")
                && rows((JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 1)).contains("Run 1"));
        return run;
    }

    /** Selects the run in the compute tree, once it shows there, and computes it from Compute > Compute Current, until the event thread has run what the compute handed it. */
    public static void computeSelected(Run run) throws Exception {
        JTree computes = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 1);
        waitFor(() -> rows(computes).contains(run.getName()));
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), run.getName()));
        JMenuItem compute = item(Messages.getString("CO_ComputeCurrent_L"));
        waitFor(compute::isEnabled);
        // a run that holds results already is waited for until it tells its listeners it computed again
        AtomicBoolean computed = new AtomicBoolean(!run.hasResults());
        ResultListener listener = new ResultListener(run) {
            @Override
            public void onResultChanged(Project2 window, boolean resultLoaded) {
                computed.set(true);
            }
        };
        SwingUtilities.invokeAndWait(compute::doClick);
        waitFor(() -> computed.get() && run.hasResults());
        listener.detach();
        // the event thread runs what the compute handed it (the animation toolbar writes its settings file)
        waitForTasks();
    }

    /** Waits until the explorer's components and computes trees show rows of those texts, every row expanded. */
    public static void waitForRows(String... texts) throws InterruptedException {
        waitFor(() -> {
            List<String> shown = new ArrayList<>(rows((JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 0)));
            shown.addAll(rows((JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 1)));
            return shown.containsAll(List.of(texts));
        });
    }

    /** Waits until the tasks given to the background thread so far have ended and the event thread has run what they handed it. */
    public static void waitForTasks() throws Exception {
        SwingUtilities.invokeAndWait(() -> { });
        TaskExecutor.submitSingle(() -> null).get(60, TimeUnit.SECONDS);
        SwingUtilities.invokeAndWait(() -> { });
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
    }

    /** Waits for the condition up to a minute, for work that a busy machine may slow. */
    public static void waitLong(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
    }

    /** The n-th component of that kind in the window, depth first. */
    public static Component find(Container c, Class<?> kind, int n) {
        int[] left = {n};
        return find(c, kind, left);
    }

    private static Component find(Container c, Class<?> kind, int[] left) {
        for (Component k : c.getComponents()) {
            if (kind.isInstance(k) && left[0]-- == 0) {
                return k;
            }
            if (k instanceof Container inner) {
                Component found = find(inner, kind, left);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Selects the row showing the text in the first tree of the window that has one. */
    static boolean select(Container c, String text) {
        for (Component k : c.getComponents()) {
            if (k instanceof JTree tree) {
                for (int r = 0; r < tree.getRowCount(); r++) {
                    tree.expandRow(r);
                    if (String.valueOf(tree.getPathForRow(r).getLastPathComponent()).equals(text)) {
                        tree.setSelectionRow(r);
                        return true;
                    }
                }
            } else if (k instanceof Container inner && select(inner, text)) {
                return true;
            }
        }
        return false;
    }

    static JMenuItem item(String text) {
        for (int i = 0; i < Hms.hmsFrame().getJMenuBar().getMenuCount(); i++) {
            JMenu menu = Hms.hmsFrame().getJMenuBar().getMenu(i);
            for (int j = 0; j < menu.getItemCount(); j++) {
                if (menu.getItem(j) != null && text.equals(menu.getItem(j).getText())) {
                    return menu.getItem(j);
                }
            }
        }
        throw new AssertionError(text);
    }
}
