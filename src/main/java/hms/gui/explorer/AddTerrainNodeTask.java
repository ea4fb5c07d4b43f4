package hms.gui.explorer;

import hms.Messages;
import hms.ObjectType;
import hms.NodeEvent;
import hms.TreeNodeData;
import hms.model.data.Collation;

import javax.swing.tree.TreePath;

/**
 * Adds a terrain's node under the terrain category of the component tree, in name order;
 * a node of the same name is replaced. With the component tab shown, the node is scrolled into
 * view, and selected when the node it replaced was selected. A renamed terrain passes its old
 * name first.
 */
public class AddTerrainNodeTask extends ExplorerTask {
    private final String oldName;
    private final String newName;

    public AddTerrainNodeTask(String name) {
        this(name, name);
    }

    public AddTerrainNodeTask(String oldName, String newName) {
        this.oldName = oldName;
        this.newName = newName;
    }

    @Override
    public void run() {
        ProjectTree tree = getProjectTree();
        ProjectTreeModel model = (ProjectTreeModel) tree.getModel();
        ProjectListTreeNode terrainNode = tree.findCategoryNode(Messages.getString("PE1_Terrain"));
        if (terrainNode == null) {
            // the group went with the last terrain (RemoveTerrainNodeTask)
            ProjectListTreeNode root = (ProjectListTreeNode) model.getRoot();
            terrainNode = new ProjectListTreeNode(ExplorerController.data(NodeEvent.EVENT_29, Messages.getString("PE1_Terrain")));
            model.insertNodeInto(terrainNode, root, root.getChildCount());
        }
        boolean select = false;
        for (String name : new String[] {oldName, newName}) {
            ProjectListTreeNode old = ExplorerController.child(terrainNode, name);
            if (old != null) {
                select |= tree.isPathSelected(new TreePath(model.getPathToRoot(old)));
                model.removeNodeFromParent(old);
            }
        }
        int index = terrainNode.getChildCount();
        for (int i = 0; i < terrainNode.getChildCount(); i++) {
            TreeNodeData data = (TreeNodeData) ((ProjectListTreeNode) terrainNode.getChildAt(i)).getUserObject();
            if (Collation.getNameCollator().compare(newName, data.getItem().getName()) < 0) {
                index = i;
                break;
            }
        }
        ProjectListTreeNode node = new ProjectListTreeNode(ExplorerController.data(ObjectType.TERRAIN, newName));
        model.insertNodeInto(node, terrainNode, index);
        if (getViewMode() == 0) {
            TreePath path = new TreePath(model.getPathToRoot(node));
            if (select) {
                tree.setSelectionPath(path);
            }
            tree.scrollPathToVisible(path);
        }
    }
}
