/*
 * Makes two forecasts in a new project in the running program and checks that the compute tree
 * lists them under the forecast group node. It then removes one and checks that only the other
 * stays. Each change is followed by polling on the group's child count, up to 50 tries of 100 ms,
 * before the assertion. The tree is taken as the second JTree in the frame's depth-first component
 * order, and the group node is found by the string form of the nodes.
 */
package hms.gui.explorer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.Hms;
import hms.Messages;
import hms.model.Project;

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
 * Forecast alternatives in the compute tree follow the project's forecasts (003
 * ExplorerCoreListener): one made is listed, one removed leaves the tree.
 */
class ExplorerForecastNodesTest {

    @Test
    void removedForecastLeavesTheComputeTree(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Hms.main(new String[0]);
        for (int i = 0; i < 100 && !Hms.hmsFrame().isShowing(); i++) {
            Thread.sleep(100);
        }
        SwingUtilities.invokeAndWait(() -> { });
        try {
            Project project = Hms.hmsEngine().createProject("Forecasts", dir.toString(), "");
            project.getForecastManager().createForecast("Today");
            project.getForecastManager().createForecast("Tomorrow");
            // Index 1 takes the second tree the search meets; the first one is not read here.
            JTree computes = trees(Hms.hmsFrame().getContentPane()).get(1);
            String group = Messages.getString("PE2_Forecast");
            for (int i = 0; i < 50 && children(computes, group).size() < 2; i++) {
                Thread.sleep(100);
            }
            assertEquals(List.of("Today", "Tomorrow"), children(computes, group));
            project.getForecastManager().removeForecast("Today");
            for (int i = 0; i < 50 && children(computes, group).size() > 1; i++) {
                Thread.sleep(100);
            }
            assertEquals(List.of("Tomorrow"), children(computes, group));
        } finally {
            SwingUtilities.invokeAndWait(() -> Hms.hmsFrame().dispose());
        }
    }

    /**
     * Collects every JTree under the container in depth-first order, without searching inside a
     * JTree for more.
     */
    private static List<JTree> trees(Container c) {
        List<JTree> found = new ArrayList<>();
        for (Component k : c.getComponents()) {
            if (k instanceof JTree t) {
                found.add(t);
            } else if (k instanceof Container inner) {
                found.addAll(trees(inner));
            }
        }
        return found;
    }

    /** The names listed under the node of that name. */
    private static List<String> children(JTree tree, String name) throws Exception {
        List<String> names = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            Object node = node(tree.getModel(), tree.getModel().getRoot(), name);
            for (int i = 0; node != null && i < tree.getModel().getChildCount(node); i++) {
                names.add(String.valueOf(tree.getModel().getChild(node, i)));
            }
        });
        return names;
    }

    /**
     * Searches in preorder and returns the first node whose string form equals the name, or null.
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

}
