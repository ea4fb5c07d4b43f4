/*
 * Drives the explorer's popup menu without the main window. Each test makes a ProjectManager on
 * its own preference node, sets the registry's model and creates a project, and tears all three
 * down at the end. The first test builds an ExplorerController on the event thread and takes a
 * basin node's entry by its action command. It starts a background thread to answer the name
 * dialog, then clicks the entry. The second test only checks that a forecast popup is built when
 * no compute is current.
 */
package hms.gui.explorer;

import static hms.GisMenuFlowTest.find;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.Category;
import hms.TreeNodeData;
import hms.model.GridListener;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.data.ModelRegistry;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Path;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The explorer's basin popup as a user works it: the popup of a basin node (ExplorerPopupMenu) is
 * built, its Create Copy entry clicked and the name dialog answered, and the project holds the
 * copy; the copy's Rename entry then renames it.
 */
class ExplorerPopupMenuTest {

    @Test
    void basinPopupCopiesAndRenamesTheBasin(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        // A node named with the current nanosecond time keeps these settings apart from other
        // runs; it is removed in the finally block.
        Preferences prefs = Preferences.userRoot().node("hms-test-" + System.nanoTime());
        try {
            ProjectManager manager = new ProjectManager(prefs);
            ModelRegistry.setModel(new GridListener(manager.programSettings()));
            Project project = manager.createProject("Alpha", dir.toString(), "");
            assertNotNull(project.createNewBasin("Upper", "", false));
            ExplorerController[] controller = new ExplorerController[1];
            // The controller is made on the event thread and handed back through a one-slot array.
            SwingUtilities.invokeAndWait(() -> controller[0] = new ExplorerController(manager, new JTabbedPane()));

            JMenuItem copy = entry(controller[0], "Upper", "basin_copy");
            assertTrue(copy.isEnabled());
            // The answering thread is started before the click, because the checks right after the
            // click expect the copy to exist already.
            answerDialog("Upper copy");
            copy.doClick();
            assertNotNull(project.getBasinProxy("Upper copy"));
            assertNotNull(project.getBasinProxy("Upper"));

            // Lets the queued tree updates for the copy finish, so its node can be found by name.
            SwingUtilities.invokeAndWait(() -> { });
            JMenuItem rename = entry(controller[0], "Upper copy", "basin_rename");
            answerDialog("Lower");
            rename.doClick();
            assertNotNull(project.getBasinProxy("Lower"));
            assertNull(project.getBasinProxy("Upper copy"));
            // Clears the manager's project before the registry model is reset in the finally
            // block.
            manager.setProject(null);
        } finally {
            ModelRegistry.setModel(null);
            prefs.removeNode();
        }
    }

    /** A forecast's popup is built while no compute is current (none chosen yet). */
    @Test
    void forecastPopupWithNoCurrentCompute(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Preferences prefs = Preferences.userRoot().node("hms-test-" + System.nanoTime());
        try {
            ProjectManager manager = new ProjectManager(prefs);
            ModelRegistry.setModel(new GridListener(manager.programSettings()));
            manager.createProject("Beta", dir.toString(), "");
            // Clears the current compute, so the popup below is built with none.
            ModelRegistry.setComputeSpecification(null, ExplorerPopupMenuTest.class);
            JPopupMenu[] menu = new JPopupMenu[1];
            // Built with no controller and a forecast alternative node that carries no item. The
            // test passes if a menu comes back instead of an exception.
            SwingUtilities.invokeAndWait(() -> menu[0] = new ExplorerPopupMenu(null).createMenu(
                    new DefaultMutableTreeNode(new TreeNodeData(Category.FORECAST_ALTERNATIVE, null)), 1));
            assertNotNull(menu[0]);
            manager.setProject(null);
        } finally {
            ModelRegistry.setModel(null);
            prefs.removeNode();
        }
    }

    /** Selects the basin's node (as the right-click does) and returns its popup's entry of that command. */
    private static JMenuItem entry(ExplorerController controller, String basin, String command) throws Exception {
        JMenuItem[] item = new JMenuItem[1];
        SwingUtilities.invokeAndWait(() -> {
            // The node is selected first, as a right-click would select it, and then its popup is
            // built. If several items share the command, the last one is kept.
            ProjectListTreeNode node = controller.getProjectTree().findNode(basin);
            controller.getProjectTree().setSelectionPath(new TreePath(node.getPath()));
            JPopupMenu menu = new ExplorerPopupMenu(controller).createMenu(node, 0);
            for (Component c : menu.getComponents()) {
                if (c instanceof JMenuItem m && command.equals(m.getActionCommand())) {
                    item[0] = m;
                }
            }
        });
        assertNotNull(item[0], command);
        return item[0];
    }

    /** Types the answer into the next name dialog shown and presses its OK button. */
    private static void answerDialog(String answer) {
        // Polls every 100 ms, up to 100 times (about ten seconds). Each time it goes to the event
        // thread and, for each showing JDialog, fills the text field and clicks the button that
        // find returns. It stops once a dialog was answered, or if the sleep or the event-thread
        // call throws.
        Thread thread = new Thread(() -> {
            for (int i = 0; i < 100; i++) {
                boolean[] done = {false};
                try {
                    Thread.sleep(100);
                    SwingUtilities.invokeAndWait(() -> {
                        for (Window w : Window.getWindows()) {
                            if (w instanceof JDialog d && d.isShowing()) {
                                find(d, JTextField.class).setText(answer);
                                ((AbstractButton) find(d, JButton.class)).doClick();
                                done[0] = true;
                            }
                        }
                    });
                } catch (Exception e) {
                    return;
                }
                if (done[0]) {
                    return;
                }
            }
        });
        // As a daemon, the thread does not keep the JVM alive if no dialog ever shows.
        thread.setDaemon(true);
        thread.start();
    }
}
