package hms.gui.explorer;

import hms.Messages;
import hms.ObjectType;
import hms.TreeNodeData;
import hms.model.data.Collation;

import javax.swing.tree.TreePath;

/**
 * Adds a meteorologic model's node under the met category of the component tree, in name order;
 * a node of the same name is replaced. With the component tab shown, the node is scrolled into
 * view, and selected when the node it replaced was selected. A renamed met model passes its old
 * name first.
 */
public class AddMetNodeTask extends ExplorerTask {
    private final String oldName;
    private final String newName;

    public AddMetNodeTask(String name) {
        this(name, name);
    }

    public AddMetNodeTask(String oldName, String newName) {
        this.oldName = oldName;
        this.newName = newName;
    }

    @Override
    public void run() {
        ProjectTree tree = getProjectTree();
        ProjectTreeModel model = (ProjectTreeModel) tree.getModel();
        ProjectListTreeNode metNode = tree.findCategoryNode(Messages.getString("PE1_Met"));
        if (metNode == null) {
            return;
        }
        boolean select = false;
        for (String name : new String[] {oldName, newName}) {
            ProjectListTreeNode old = ExplorerController.child(metNode, name);
            if (old != null) {
                select |= tree.isPathSelected(new TreePath(model.getPathToRoot(old)));
                model.removeNodeFromParent(old);
            }
        }
        int index = metNode.getChildCount();
        for (int i = 0; i < metNode.getChildCount(); i++) {
            TreeNodeData data = (TreeNodeData) ((ProjectListTreeNode) metNode.getChildAt(i)).getUserObject();
            if (Collation.getNameCollator().compare(newName, data.getItem().getName()) < 0) {
                index = i;
                break;
            }
        }
        ProjectListTreeNode node = new ProjectListTreeNode(ExplorerController.data(ObjectType.MET, newName));
        model.insertNodeInto(node, metNode, index);
        if (getViewMode() == 0) {
            TreePath path = new TreePath(model.getPathToRoot(node));
            if (select) {
                tree.setSelectionPath(path);
            }
            tree.scrollPathToVisible(path);
        }
        getPanel().syncMetWatches();
    }
}
