package hms.gui.explorer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.Category;
import hms.Hms;
import hms.Messages;
import hms.TreeNodeData;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.BasinModel;
import hms.model.data.ModelRegistry;
import hms.model.element.ElementType;

import java.awt.GraphicsEnvironment;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The program's explorer lists a basin model's elements under its node (BasinExplorerListener on
 * the basin): the two elements made in the test show, an element made later joins, a renamed one
 * takes its new name in its place, a removed one goes; selecting an element node makes its basin
 * the current one and selects the element on the map (the registry's selection).
 */
class ExplorerElementsTest {

    @Test
    void basinNodeFollowsItsElements(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Hms.main(new String[0]);
        for (int i = 0; i < 100 && !Hms.hmsFrame().isShowing(); i++) {
            Thread.sleep(100);
        }
        SwingUtilities.invokeAndWait(() -> { });
        try {
            Project project = Hms.hmsEngine().createProject("Elements", dir.toString(), "");
            BasinModel proxy = project.createNewBasin("Upper", "", false);
            Basin basin = proxy.acquire();
            try {
                basin.createElement("Sub-1", ElementType.SUBBASIN);
                basin.createElement("Outlet", ElementType.JUNCTION);
                ProjectTree tree = Hms.hmsFrame().getExplorer().getProjectTree();
                assertEquals(List.of("Sub-1", "Outlet"), elements(tree));
                ProjectListTreeNode sub = tree.findNode("Sub-1");
                assertEquals(Category.SUBBASIN, ((TreeNodeData) sub.getUserObject()).getCategory());
                // a terrain made in the project joins the terrain category
                ModelRegistry.getDataAccess().createTerrain("Ground");
                SwingUtilities.invokeAndWait(() -> { });
                ProjectListTreeNode terrains = tree.findCategoryNode(Messages.getString("PE1_Terrain"));
                assertNotNull(ExplorerController.child(terrains, "Ground"));

                basin.createElement("Reach-1", ElementType.REACH);
                assertEquals(List.of("Sub-1", "Outlet", "Reach-1"), elements(tree));
                basin.renameElement("Sub-1", "Headwater");
                assertEquals(List.of("Headwater", "Outlet", "Reach-1"), elements(tree));
                basin.removeElements(List.of("Outlet"));
                assertEquals(List.of("Headwater", "Reach-1"), elements(tree));
                // elements made while events are held (delineation) join when they resume
                basin.suspendEvents();
                basin.createElement("Sub-2", ElementType.SUBBASIN);
                assertEquals(List.of("Headwater", "Reach-1"), elements(tree));
                basin.resumeEvents();
                assertEquals(List.of("Headwater", "Reach-1", "Sub-2"), elements(tree));

                SwingUtilities.invokeAndWait(() -> tree.setSelectionPath(new TreePath(tree.findNode("Reach-1").getPath())));
                SwingUtilities.invokeAndWait(() -> { });
                assertEquals(1, ModelRegistry.getSelectedElements().length);
                assertEquals("Reach-1", ModelRegistry.getSelectedElements()[0].getName());
                assertEquals(proxy, ModelRegistry.getBasin());
                // an element selected elsewhere (the basin map) is selected in the tree
                ModelRegistry.setSelection(List.of(basin.getElementByName("Sub-2")), ExplorerElementsTest.class);
                SwingUtilities.invokeAndWait(() -> { });
                SwingUtilities.invokeAndWait(() -> assertEquals("Sub-2", ((TreeNodeData) ((ProjectListTreeNode) tree
                        .getSelectionPath().getLastPathComponent()).getUserObject()).getItem().getName()));
            } finally {
                proxy.release();
            }
        } finally {
            SwingUtilities.invokeAndWait(() -> Hms.hmsFrame().dispose());
        }
    }

    /** The names of the element nodes under the basin "Upper", once the queued tree changes are done. */
    private static List<String> elements(ProjectTree tree) throws Exception {
        SwingUtilities.invokeAndWait(() -> { });
        SwingUtilities.invokeAndWait(() -> { });
        List<String> names = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            ProjectListTreeNode basins = tree.findCategoryNode(Messages.getString("PE1_Basin"));
            ProjectListTreeNode basin = ExplorerController.child(basins, "Upper");
            assertNotNull(basin);
            for (int i = 0; i < basin.getChildCount(); i++) {
                names.add(((TreeNodeData) ((ProjectListTreeNode) basin.getChildAt(i)).getUserObject()).getItem().getName());
            }
        });
        return names;
    }
}
