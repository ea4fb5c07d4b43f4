package hms.gui.explorer;

import hms.Messages;
import hms.TreeNodeData;
import hms.model.data.Collation;

import java.util.Enumeration;

import javax.swing.JTree;
import javax.swing.tree.TreeNode;

/**
 * The explorer's tree of the project's components. Under the project node are the category nodes
 * (basin models, meteorologic models, control specifications ...) whose children are the
 * components; every node is a ProjectListTreeNode holding a TreeNodeData. Nodes are found by the
 * name of their item, compared with the name collator.
 */
public class ProjectTree extends JTree {

    public ProjectTree(ProjectTreeModel model) {
        super(model);
    }

    /** The first node, depth first from the root, whose item carries the name; null if none. */
    public ProjectListTreeNode findNode(String name) {
        return find((TreeNode) getModel().getRoot(), name, false);
    }

    /** The category node with that label (a node whose NodeEvent marks a category); null if none. */
    public ProjectListTreeNode findCategoryNode(String label) {
        return find((TreeNode) getModel().getRoot(), label, true);
    }

    /** The control specification node of that name, under the control category; null if none. */
    public ProjectListTreeNode findControlNode(String name) {
        ProjectListTreeNode controls = findCategoryNode(Messages.getString("PE1_Control"));
        return controls == null ? null : find(controls, name, false);
    }

    /** The paired data group node with that label (a category under the paired data category); null if none. */
    public ProjectListTreeNode findPairedDataNode(String label) {
        ProjectListTreeNode pairedData = findCategoryNode(Messages.getString("PE1_PD"));
        return pairedData == null ? null : find(pairedData, label, true);
    }

    private static ProjectListTreeNode find(TreeNode start, String name, boolean category) {
        Enumeration<TreeNode> nodes = ((ProjectListTreeNode) start).preorderEnumeration();
        while (nodes.hasMoreElements()) {
            ProjectListTreeNode node = (ProjectListTreeNode) nodes.nextElement();
            if (node != start && node.getUserObject() instanceof TreeNodeData data && data.getItem() != null
                    && (!category || data.getEvent() != null && node.isCategory())
                    && Collation.getNameCollator().equals(data.getItem().getName(), name)) {
                return node;
            }
        }
        return null;
    }
}
