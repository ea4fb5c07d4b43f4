/*
 * Starts the full application, makes a project whose basin holds one subbasin, and waits until
 * that name shows in the window's first tree. It then listens on that tree's model and checks that
 * setting the subbasin's transform method fires a nodes-changed event naming the subbasin. Tree
 * and listener are touched on the event thread, while the test thread polls in 100 ms steps for
 * work the engine posts later.
 */
package hms.gui.explorer;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.Hms;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.SubbasinElement;
import hms.model.basin.mesh.TransformMethod;
import hms.model.element.ElementType;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A subbasin listed in the component tree: a new transform (runoff method) or loss method reaches
 * its node through 003 ExplorerSubbasinListener, which has the node redrawn.
 */
class ExplorerSubbasinNodeTest {

    @Test
    void methodChangeRedrawsTheSubbasinNode(@TempDir Path dir) throws Exception {
        // The test builds real Swing windows, so it is skipped, not failed, where no display
        // exists.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Hms.main(new String[0]);
        // Polls at most 100 times at 100 ms, about ten seconds; if the frame never shows, later
        // steps fail instead.
        for (int i = 0; i < 100 && !Hms.hmsFrame().isShowing(); i++) {
            Thread.sleep(100);
        }
        // An empty task run with invokeAndWait returns only after every event already queued has
        // run, so start-up work is done before the project is made.
        SwingUtilities.invokeAndWait(() -> { });
        try {
            Project project = Hms.hmsEngine().createProject("Nodes", dir.toString(), "");
            Basin basin = project.createNewBasin("Upper", "", false).acquire();
            SubbasinElement sub = (SubbasinElement) basin.createElement("Sub-1", ElementType.SUBBASIN);
            // Takes the first JTree a depth-first walk of the content pane reaches; were it a
            // different tree, the wait below would time out.
            JTree tree = tree(Hms.hmsFrame().getContentPane());
            List<String> changed = new ArrayList<>();
            for (int i = 0; i < 100 && !listed(tree, "Sub-1"); i++) {
                Thread.sleep(100);
            }
            assertTrue(listed(tree, "Sub-1"));
            // Only treeNodesChanged records anything, because a redrawn node that already exists
            // is reported as a change, not as an insertion or structure change.
            SwingUtilities.invokeAndWait(() -> tree.getModel().addTreeModelListener(new TreeModelListener() {
                @Override
                public void treeNodesChanged(TreeModelEvent e) {
                    // getChildren can be null when the event concerns the root itself; the empty
                    // array keeps the loop from failing then.
                    for (Object child : e.getChildren() == null ? new Object[0] : e.getChildren()) {
                        changed.add(String.valueOf(child));
                    }
                }

                @Override
                public void treeNodesInserted(TreeModelEvent e) {
                }

                @Override
                public void treeNodesRemoved(TreeModelEvent e) {
                }

                @Override
                public void treeStructureChanged(TreeModelEvent e) {
                }
            }));
            sub.setTransformMethod(TransformMethod.SCS_TRANSFORM);
            // Waits up to 50 polls, about five seconds; the match goes through String.valueOf, so
            // the node's toString must give "Sub-1".
            for (int i = 0; i < 50 && !changed.contains("Sub-1"); i++) {
                Thread.sleep(100);
            }
            assertTrue(changed.contains("Sub-1"), changed.toString());
        } finally {
            // Runs even when an assertion fails, so the window does not outlive the test.
            SwingUtilities.invokeAndWait(() -> Hms.hmsFrame().dispose());
        }
    }

    private static boolean listed(JTree tree, String name) {
        return find(tree.getModel(), tree.getModel().getRoot(), name);
    }

    /**
     * Depth-first: the node itself first, then each child in order, stopping at the first match; a
     * leaf ends its branch at once.
     */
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
     * Checks each child before searching inside it, so it returns the first JTree in component
     * order, or null when none lies beneath.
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
