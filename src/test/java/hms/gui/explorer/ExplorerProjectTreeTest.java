package hms.gui.explorer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.Category;
import hms.Messages;
import hms.ModelEvent;
import hms.TreeItemData;
import hms.TreeNodeData;
import hms.copy.ProjectSaveTask;
import hms.model.GridListener;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.data.ModelRegistry;

import java.io.File;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The explorer's component tree for a project made here (a basin model and a control
 * specification): the project node, its categories and components; closing the project empties
 * the tree, and opening it again refills it and selects the project node (the engine's
 * projectOpened reaching the explorer through ExplorerProjectManagerListener); a run made in the
 * project joins the compute tree.
 */
class ExplorerProjectTreeTest {

    @Test
    void treeShowsTheProjectsBasinAndControl(@TempDir Path dir) throws Exception {
        Preferences prefs = Preferences.userRoot().node("hms-test-" + System.nanoTime());
        try {
            ProjectManager manager = new ProjectManager(prefs);
            // as hms.Hms sets it up: basins open with the program settings
            ModelRegistry.setModel(new GridListener(manager.programSettings()));
            Project project = manager.createProject("Alpha River", dir.toString(), "");
            assertNotNull(project.createNewBasin("Upper", "", false));
            project.createNewControl("Jan 2020", "", false);
            assertEquals(0, new ProjectSaveTask(manager, false, "Alpha River", "Alpha River").call());

            ExplorerPane[] pane = new ExplorerPane[1];
            SwingUtilities.invokeAndWait(() -> pane[0] = new ExplorerPane(manager, null));
            ProjectTree tree = pane[0].getProjectTree();
            assertSame(tree, pane[0].getTree(0));

            ProjectListTreeNode root = (ProjectListTreeNode) tree.getModel().getRoot();
            assertEquals("Alpha River", ((TreeNodeData) root.getUserObject()).getItem().getName());
            ProjectListTreeNode basins = tree.findCategoryNode(Messages.getString("PE1_Basin"));
            assertTrue(basins.isCategory());
            assertEquals(1, basins.getChildCount());
            ProjectListTreeNode basin = tree.findNode("Upper");
            assertSame(basins, basin.getParent());
            assertEquals(Category.BASIN, ((TreeNodeData) basin.getUserObject()).getCategory());
            ProjectListTreeNode control = tree.findControlNode("Jan 2020");
            assertEquals(Category.CONTROL, ((TreeNodeData) control.getUserObject()).getCategory());
            assertEquals(0, tree.findCategoryNode(Messages.getString("PE1_Met")).getChildCount());
            assertNull(tree.findControlNode("Upper"));

            manager.setProject(null);
            SwingUtilities.invokeAndWait(() -> { });
            assertEquals(0, ((ProjectListTreeNode) tree.getModel().getRoot()).getChildCount());

            assertNotNull(manager.openProject(new File(project.projectFileName()), new HashMap<>()));
            SwingUtilities.invokeAndWait(() -> { });
            SwingUtilities.invokeAndWait(() -> { });
            assertNotNull(tree.findNode("Upper"));
            assertNotNull(tree.findControlNode("Jan 2020"));
            TreePath selected = tree.getSelectionPath();
            assertNotNull(selected);
            assertSame(tree.getModel().getRoot(), selected.getLastPathComponent());

            // A run made in the project joins the compute tree (tree 2, which the main window's
            // run controls read as ExplorerNodes holding TreeItemData).
            manager.project().getRunManager().createRun("Run 1");
            SwingUtilities.invokeAndWait(() -> { });
            DepthAreaTree computes = pane[0].getComputeTree();
            assertSame(computes, pane[0].getTree(2));
            ExplorerTreeNode runs = computes.findComputeNode(Messages.getString("PE2_Run"));
            assertEquals(1, runs.getChildCount());
            ExplorerNode run = (ExplorerNode) runs.getChildAt(0);
            TreeItemData runData = (TreeItemData) run.getUserObject();
            assertEquals("Run 1", runData.getItem().getName());
            assertTrue(((ModelEvent) runData.getEvent()).isType(ModelEvent.RUN));
            assertEquals(Category.RUN, runData.getCategory());
            manager.setProject(null);
        } finally {
            ModelRegistry.setModel(null);
            prefs.removeNode();
        }
    }
}
