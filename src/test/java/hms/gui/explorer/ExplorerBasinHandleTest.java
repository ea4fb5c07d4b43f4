/*
 * Starts the whole application, waits for the main frame, creates a basin with Sub-1 and waits
 * until the explorer tree lists it. The basin model is then closed with releaseModel and acquired
 * again, and Sub-2 is added to the reopened basin; the test passes only if the tree lists Sub-2 as
 * well. tree finds the first JTree in the frame's component hierarchy, and find searches its model
 * recursively by each node's text.
 */
package hms.gui.explorer;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.Hms;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.BasinModel;
import hms.model.element.ElementType;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.nio.file.Path;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A basin listed in the component tree whose model is closed and opened again (003
 * ExplorerUnitListener on its handle): the explorer follows the basin opened now, so an element
 * made in it is listed under the basin's node.
 */
class ExplorerBasinHandleTest {

    @Test
    void reopenedBasinIsFollowed(@TempDir Path dir) throws Exception {
        // Hms.main opens a real frame, so without a display the test is skipped instead of
        // failing.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Hms.main(new String[0]);
        // The loop polls up to 100 times at 100 ms each, about 10 seconds in all, for the frame to
        // show.
        for (int i = 0; i < 100 && !Hms.hmsFrame().isShowing(); i++) {
            Thread.sleep(100);
        }
        // Waiting on an empty event-thread task lets the events already queued, such as the
        // frame's setup, run before the project is made.
        SwingUtilities.invokeAndWait(() -> { });
        BasinModel model = null;
        try {
            Project project = Hms.hmsEngine().createProject("Handles", dir.toString(), "");
            model = project.createNewBasin("Upper", "", false);
            Basin basin = model.acquire();
            basin.createElement("Sub-1", ElementType.SUBBASIN);
            model.save();
            JTree tree = tree(Hms.hmsFrame().getContentPane());
            for (int i = 0; i < 100 && !listed(tree, "Sub-1"); i++) {
                Thread.sleep(100);
            }
            assertTrue(listed(tree, "Sub-1"));
            // the model is closed whatever holds it, then opened again
            model.releaseModel(false);
            SwingUtilities.invokeAndWait(() -> { });
            Basin reopened = model.acquire();
            // Two empty tasks let the events queued by acquire, and any they post while running,
            // be handled before Sub-2 is added.
            SwingUtilities.invokeAndWait(() -> { });
            SwingUtilities.invokeAndWait(() -> { });
            reopened.createElement("Sub-2", ElementType.SUBBASIN);
            for (int i = 0; i < 50 && !listed(tree, "Sub-2"); i++) {
                Thread.sleep(100);
            }
            assertTrue(listed(tree, "Sub-2"));
        } finally {
            // model stays null if createProject or createNewBasin throws, so release is called
            // only on a basin that was created.
            if (model != null) {
                model.release();
            }
            SwingUtilities.invokeAndWait(() -> Hms.hmsFrame().dispose());
        }
    }

    private static boolean listed(JTree tree, String name) {
        return find(tree.getModel(), tree.getModel().getRoot(), name);
    }

    private static boolean find(TreeModel model, Object node, String name) {
        // String.valueOf uses each node's toString, so a match is on the text the tree shows for
        // the node.
        if (name.equals(String.valueOf(node))) {
            return true;
        }
        for (int i = 0; i < model.getChildCount(node); i++) {
            if (find(model, model.getChild(node, i), name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The search is depth first in component order and returns the first JTree it finds, or null
     * when there is none.
     */
    private static JTree tree(Container c) {
        for (Component k : c.getComponents()) {
            if (k instanceof JTree t) {
                return t;
            }
            if (k instanceof Container inner) {
                JTree found = tree(inner);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
