/*
 * Starts the whole program through Hms.main, as a user does, and waits for the main window to
 * show. It checks that the first menu has items. It also checks that a run of a two-junction
 * basin, an empty met model and a five-hour control computes when selected in the explorer's tree
 * and fired from Compute Current. The waits poll with sleeps because the window, the tree and the
 * compute finish on other threads. The frame is disposed once, after all tests.
 */
package hms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hec.heclib.util.HecTime;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.element.ElementType;
import hms.model.element.Run;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.project.ControlHandle;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.nio.file.Path;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The program starts as a user starts it: the main window shows with its menus and computes a run. */
class FrameStartTest {

    @BeforeAll
    static void start() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Hms.main(new String[0]);
        // Polls up to 100 times at 100 ms, about 10 seconds, and stops as soon as the frame shows.
        for (int i = 0; i < 100 && !Hms.hmsFrame().isShowing(); i++) {
            Thread.sleep(100);
        }
        // Queues an empty task and waits for it, so every event already posted while the window
        // came up has run.
        SwingUtilities.invokeAndWait(() -> { });
    }

    @AfterAll
    static void close() throws Exception {
        // Disposes only when a frame exists, so close does not throw when start stopped early.
        if (Hms.hmsFrame() != null) {
            SwingUtilities.invokeAndWait(() -> Hms.hmsFrame().dispose());
        }
    }

    @Test
    void mainWindowShowsWithItsFileMenu() {
        assertTrue(Hms.hmsFrame().isShowing());
        JMenu file = Hms.hmsFrame().getJMenuBar().getMenu(0);
        assertTrue(file.getItemCount() > 0);
    }

    /** A run selected in the explorer's compute tree is computed by Compute > Compute Current. */
    @Test
    void selectedRunComputesFromTheComputeMenu(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Demo", dir.toString(), "");
        Basin basin = project.createNewBasin("Upper", "", false).acquire();
        basin.createElement("Outlet", ElementType.JUNCTION);
        basin.createElement("Junction-1", ElementType.JUNCTION);
        // The test requires connect to return 0 when Junction-1 is linked to flow into Outlet.
        assertEquals(0, basin.connect("Junction-1", "Outlet", true));
        project.addMetProxy(new MetProxy(new MetModel("Met")));
        ControlHandle control = project.createNewControl("Jan", "", false);
        // The control runs from 00:00 to 05:00 on one day with an interval of 60.
        control.setStartTime(new HecTime("01Jan2020", "0000"));
        control.setEndTime(new HecTime("01Jan2020", "0500"));
        control.setTimeInterval(60);
        project.saveControl();
        Run run = project.getRunManager().createRun("Run 1");
        run.setBasinName("Upper");
        run.setMetName("Met");
        run.setControlName("Jan");
        // The explorer fills its tree on its own, so the run's row must appear before it can be
        // selected.
        MainWindowFlowTest.waitForRows("Run 1");
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Run 1"));
        JMenuItem compute = item(Messages.getString("CO_ComputeCurrent_L"));
        // The item may still be disabled until the selection reaches the menu, so the loop polls
        // up to about 5 seconds.
        for (int i = 0; i < 50 && !compute.isEnabled(); i++) {
            Thread.sleep(100);
        }
        SwingUtilities.invokeAndWait(compute::doClick);
        // The compute runs in the background, so the loop polls up to about 10 seconds for results
        // before asserting.
        for (int i = 0; i < 100 && !run.hasResults(); i++) {
            Thread.sleep(100);
        }
        assertTrue(run.hasResults());
        assertEquals(0, run.getResult());
        // The wait follows the results rather than preceding the assertions, so a log still being
        // written cannot outlive the test.
        MainWindowFlowTest.waitForTasks(); // the compute may still write its log when the results are set
    }

    /** Selects the row showing the text in the first tree of the window that has one. */
    private static boolean select(Container c, String text) {
        for (Component k : c.getComponents()) {
            if (k instanceof JTree tree) {
                for (int r = 0; r < tree.getRowCount(); r++) {
                    // Each row is expanded before its label is read, so that row's children become
                    // rows the loop reaches next; the search over containers is depth-first and
                    // stops at the first match.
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
     * Looks only at the top-level items of each menu, and fails the test with the searched text
     * when none matches.
     */
    private static JMenuItem item(String text) {
        for (int i = 0; i < Hms.hmsFrame().getJMenuBar().getMenuCount(); i++) {
            JMenu menu = Hms.hmsFrame().getJMenuBar().getMenu(i);
            for (int j = 0; j < menu.getItemCount(); j++) {
                // getItem gives null for a separator, so those entries are skipped.
                if (menu.getItem(j) != null && text.equals(menu.getItem(j).getText())) {
                    return menu.getItem(j);
                }
            }
        }
        throw new AssertionError(text);
    }
}
