/*
 * Checks that the component tree of the running program lists a basin's elements again after they
 * are sorted in hydrologic order. The basin gets a junction Outlet and a subbasin Sub-1 connected
 * to it. The tree first lists them in creation order, Outlet then Sub-1; after the sort, Sub-1,
 * which connects into Outlet, comes first. The helpers search the first JTree in the frame depth
 * first and read the names under a node by each child's string form.
 */
package hms.gui.explorer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.Hms;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.element.ElementType;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Sort Elements (the basin popup) puts a basin's elements in hydrologic order; the basin's node
 * in the component tree lists them in that order at once (003 ExplorerNodeListener on the basin's
 * element order).
 */
class ExplorerElementOrderTest {

    @Test
    void sortedElementsAreListedInTheirNewOrder(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Hms.main(new String[0]);
        for (int i = 0; i < 100 && !Hms.hmsFrame().isShowing(); i++) {
            Thread.sleep(100);
        }
        // An empty task on the event thread returns only after the events queued before it have
        // run, so the frame's startup work is finished before the project is made.
        SwingUtilities.invokeAndWait(() -> { });
        try {
            Project project = Hms.hmsEngine().createProject("Order", dir.toString(), "");
            Basin basin = project.createNewBasin("Upper", "", false).acquire();
            basin.createElement("Outlet", ElementType.JUNCTION);
            basin.createElement("Sub-1", ElementType.SUBBASIN);
            basin.connect("Sub-1", "Outlet", true);
            JTree tree = tree(Hms.hmsFrame().getContentPane());
            // Waits up to ten seconds for Sub-1 to appear anywhere in the tree, since the tree
            // takes element changes through queued updates.
            for (int i = 0; i < 100 && !listed(tree, "Sub-1"); i++) {
                Thread.sleep(100);
            }
            assertEquals(List.of("Outlet", "Sub-1"), children(tree, "Upper"));
            basin.sortElementsByHydrologicOrder();
            // Polls up to five seconds for the new order; the assertion below then fails if it
            // never arrives.
            for (int i = 0; i < 50 && !children(tree, "Upper").equals(List.of("Sub-1", "Outlet")); i++) {
                Thread.sleep(100);
            }
            assertEquals(List.of("Sub-1", "Outlet"), children(tree, "Upper"));
        } finally {
            SwingUtilities.invokeAndWait(() -> Hms.hmsFrame().dispose());
        }
    }

    /** The names listed under the node of that name. */
    private static List<String> children(JTree tree, String name) throws Exception {
        List<String> names = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            Object node = node(tree.getModel(), tree.getModel().getRoot(), name);
            // The node != null guard leaves the list empty when no node has that name.
            for (int i = 0; node != null && i < tree.getModel().getChildCount(node); i++) {
                names.add(String.valueOf(tree.getModel().getChild(node, i)));
            }
        });
        return names;
    }

    /**
     * Searches in preorder and returns the first node whose string form equals the name, the
     * starting node included, or null.
     */
    private static Object node(TreeModel model, Object node, String name) {
        if (name.equals(String.valueOf(node))) {
            return node;
        }
        for (int i = 0; i < model.getChildCount(node); i++) {
            Object found = node(model, model.getChild(node, i), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static boolean listed(JTree tree, String name) {
        return find(tree.getModel(), tree.getModel().getRoot(), name);
    }

    private static boolean find(TreeModel model, Object node, String name) {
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
     * Returns the first JTree in depth-first component order, or null. A JTree is returned as soon
     * as it is met, before its own children are searched.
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
