/*
 * Builds one project in code and opens several views of the main window on it. The project has a
 * storage-outflow table used by a Modified Puls reservoir, a junction, a kinematic-wave reach with
 * a rectangular channel, a met model, a control of hourly steps from 00:00 to 03:00, and a run.
 * Each view is reached through open(), which waits for the menu entry to be enabled, answers its
 * dialogs with DialogAnswers, clicks it and returns the first showing BaseDialog. Along the way
 * the test renames the reach and deletes a break point. Finally it computes the run, selected in
 * the tree, and reads the Standard report.
 */
package hms.gui;

import static hms.GisMenuFlowTest.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;
import hms.Hms;
import hms.MainWindowFlowTest;
import hms.Messages;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.Reach;
import hms.model.basin.Reservoir;
import hms.model.basin.RouteMethod;
import hms.model.basin.kwave.KWaveChannel;
import hms.model.basin.kwave.KinematicWaveRoute;
import hms.model.basin.reservoir.ModifiedPulsRoute;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedDataType;
import hms.model.data.TableData;
import hms.model.element.ElementType;
import hms.model.element.Run;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.project.ControlHandle;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.function.Consumer;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tools > Reservoir Tables shows the storage-outflow table a reservoir of the selected basin
 * routes by, read-only; Tools > Reach Tables the depth, area and width at which a reach's channel
 * carries each flow; Rename Basin Elements renames an element; Tools > Reports > Standard shows the peak of each element of the computed
 * run; GIS > Break Point Manager deletes a break point of the basin.
 */
class TablesAndReportsViewsTest {

    @Test
    void reservoirTableAndStandardReportFromTheToolsMenu(@TempDir Path dir) throws Exception {
        // Skipped when headless. The frame is then awaited for up to 10 s.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Hms.main(new String[0]);
        for (int i = 0; i < 100 && !Hms.hmsFrame().isShowing(); i++) {
            Thread.sleep(100);
        }
        try {
            Project project = Hms.hmsEngine().createProject("Tables", dir.toString(), "");
            // Three pairs: storage 0, 36, 72 against outflow 0, 10, 20. The viewer check below
            // expects outflow 10.0 in row 1.
            TableData table = ModelRegistry.getPairedDataManager().createTable("Pond Storage", PairedDataType.STORAGE_OUTFLOW_TABLE);
            table.setValues(new HecDoubleArray(new double[] {0, 36, 72}), new HecDoubleArray(new double[] {0, 10, 20}));
            Basin basin = project.createNewBasin("Upper", "", false).acquire();
            Reservoir pond = (Reservoir) basin.createElement("Pond", ElementType.RESERVOIR);
            // The reservoir reads an empty property list before its route is looked up.
            // assertInstanceOf both checks that the route is Modified Puls and returns it cast, so
            // the table name can be set on it.
            pond.readProperties(new ArrayList<>());
            assertInstanceOf(ModifiedPulsRoute.class, pond.findComputationAncestor()).setStorageOutflowTable("Pond Storage");
            basin.createElement("Outlet", ElementType.JUNCTION);
            Reach reach = (Reach) basin.createElement("R1", ElementType.REACH);
            reach.setRouteMethod(RouteMethod.KINEMATIC_WAVE_ROUTE);
            // The channel's values here feed the Reach Tables check: rectangle, slope 0.0005, n
            // 0.04, width 30.
            KWaveChannel channel = ((KinematicWaveRoute) reach.getRoute()).getChannel();
            channel.setShape("Rectangle");
            channel.setEnergySlope(new HecDouble(0.0005));
            channel.setManningsN(new HecDouble(0.04));
            channel.setWidth(new HecDouble(30.0));
            channel.setLength(new HecDouble(1000.0));
            project.addMetProxy(new MetProxy(new MetModel("Met")));
            // The control runs from 00:00 to 03:00 at 60-minute steps and is saved before the run
            // names it.
            ControlHandle control = project.createNewControl("Jan", "", false);
            control.setStartTime(new HecTime("01Jan2020", "0000"));
            control.setEndTime(new HecTime("01Jan2020", "0300"));
            control.setTimeInterval(60);
            project.saveControl();
            Run run = project.getRunManager().createRun("Run 1");
            run.setBasinName("Upper");
            run.setMetName("Met");
            run.setControlName("Jan");
            MainWindowFlowTest.waitForRows("Upper");
            // Selects the basin, so the Tools entries below act on Upper.
            SwingUtilities.invokeAndWait(() -> assertTrue(select(Hms.hmsFrame().getContentPane(), "Upper")));

            // "Pond" answers the dialog that picks the reservoir. The view then has the table's
            // three rows, and outflow column 1 of row 1 is 10.0 and cannot be edited.
            Window tables = open("TM_ReservoirTablesESO_L", "Pond");
            JTable view = find(tables, JTable.class);
            assertEquals(3, view.getRowCount());
            assertEquals(10.0, view.getValueAt(1, 1));
            assertTrue(!view.isCellEditable(1, 1));
            SwingUtilities.invokeAndWait(tables::dispose);

            // Tools > Reach Tables: the reach's channel carries each flow up to the one typed
            Window reachTable = open("TM_ReachTablesEOAW_L", "R1", "300");
            JTable rows = find(reachTable, JTable.class);
            assertEquals(11, rows.getRowCount());
            assertEquals("300.00", rows.getValueAt(10, 1));
            assertEquals("30.000", rows.getValueAt(10, 3));
            double depth = Double.parseDouble((String) rows.getValueAt(10, 0));
            // the kinematic wave's Manning relation of a wide rectangle, 30 wide (hydraulic radius = depth):
            // Q = A depth^(2/3) S^(1/2) / n
            assertEquals(300.0, 30.0 * depth * Math.pow(depth, 2.0 / 3.0) * Math.sqrt(0.0005) / 0.04, 3.0);
            SwingUtilities.invokeAndWait(reachTable::dispose);

            // the basin popup's Rename Basin Elements renames the element whose new name is typed
            DialogAnswers rename = DialogAnswers.start((Consumer<JOptionPane>) pane -> {
                JTable names = find(pane, JTable.class);
                for (int r = 0; r < names.getRowCount(); r++) {
                    if ("R1".equals(names.getValueAt(r, 0))) {
                        names.setValueAt("R2", r, 1);
                    }
                }
            });
            SwingUtilities.invokeLater(() -> Hms.hmsDialogManager().showBasinElements());
            assertTrue(rename.finish());
            // The rename lands asynchronously, so this polls up to 5 s. The same Reach object must
            // then answer to R2.
            for (int i = 0; i < 50 && basin.getElement("R2") == null; i++) {
                Thread.sleep(100);
            }
            assertEquals(reach, basin.getElement("R2"));

            // GIS > Break Point Manager deletes the break point picked (the entry's action as the
            // entry runs it: its enabling follows the map's edit tools)
            basin.getBreakPoints().add("BP1", "", 500000, 4000000);
            JMenuItem breakPoints = item(Hms.hmsFrame().getJMenuBar(), Messages.getString("GS_BreakPointManager_L"));
            DialogAnswers answers = DialogAnswers.start("BP1", Messages.getString("GS_BreakPointManager_Delete"));
            SwingUtilities.invokeLater(() -> breakPoints.getAction().actionPerformed(null));
            assertTrue(answers.finish());
            // Polls up to 5 s for the break point to disappear.
            for (int i = 0; i < 50 && basin.getBreakPoints().getElement("BP1") != null; i++) {
                Thread.sleep(100);
            }
            assertEquals(null, basin.getBreakPoints().getElement("BP1"));

            // The run is selected in the tree before it is computed. compute returns 0 on success,
            // and the Standard report is then opened for it.
            SwingUtilities.invokeAndWait(() -> assertTrue(select(Hms.hmsFrame().getContentPane(), "Run 1")));
            assertEquals(0, run.compute());
            Window report = open("TM_Reports_Standard_L");
            String text = find(report, JTextArea.class).getText();
            // The report text must name the run, the reservoir and the junction.
            assertTrue(text.contains("Run 1") && text.contains("Pond") && text.contains("Outlet"), text);
            SwingUtilities.invokeAndWait(report::dispose);
        } finally {
            SwingUtilities.invokeAndWait(() -> Hms.hmsFrame().dispose());
        }
    }

    /** Clicks the entry once enabled, answers its dialogs and gives the view window it opened. */
    private static Window open(String text, Object... answers) throws Exception {
        // Looks the entry up anew on each 100 ms try, for up to 50 tries, until it exists and is
        // enabled. The assertions that follow report the entry's text if it never does.
        JMenuItem item = null;
        for (int i = 0; i < 50 && (item == null || !item.isEnabled()); i++) {
            Thread.sleep(100);
            item = item(Hms.hmsFrame().getJMenuBar(), text);
        }
        assertNotNull(item, text);
        assertTrue(item.isEnabled(), text);
        // The answering thread starts before the click, so it is ready when the entry's dialogs
        // appear.
        DialogAnswers thread = DialogAnswers.start(answers);
        SwingUtilities.invokeLater(item::doClick);
        assertTrue(thread.finish(), text);
        // Returns the first showing BaseDialog found within about 5 s, and fails with the entry's
        // text otherwise.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows()) {
                if (w instanceof BaseDialog d && d.isShowing()) {
                    return d;
                }
            }
        }
        throw new AssertionError(text);
    }

    /**
     * Same depth-first tree search as in the rename test. It expands rows while scanning and
     * selects the first row whose last path component prints as the text.
     */
    private static boolean select(Container c, String text) {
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

    /**
     * Searches the menu's sub-elements depth-first and returns the first JMenuItem whose text
     * equals the given text, or null if there is none.
     */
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
