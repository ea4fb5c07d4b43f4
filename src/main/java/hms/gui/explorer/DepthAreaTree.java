package hms.gui.explorer;

import hms.Messages;
import hms.TreeNodeData;
import hms.model.data.Collation;

import java.util.Enumeration;
import java.util.function.Predicate;

import javax.swing.JTree;
import javax.swing.tree.TreeNode;

/**
 * The explorer's tree of the computes: group nodes (runs, trials, uncertainty, depth-area
 * analyses ...) under the hidden root, the computes under them and their parts below. Every node
 * is a DepthAreaTreeNode holding a TreeNodeData; nodes are found by item name with the name
 * collator.
 */
public class DepthAreaTree extends JTree {

    public DepthAreaTree(DepthAreaTreeModel model) {
        super(model);
    }

    /** The group node with that label; null if none. */
    public ExplorerTreeNode findComputeNode(String label) {
        return findCategoryNode(label);
    }

    /** The group node with that label; null if none. */
    public DepthAreaTreeNode findCategoryNode(String label) {
        return find(n -> n.getLevel() == 1, label);
    }

    /** The depth-area analysis of that name; null if none. */
    public DepthAreaTreeNode findDepthAreaNode(String name) {
        DepthAreaTreeNode group = findCategoryNode(Messages.getString("PE3_DepthArea"));
        if (group == null) {
            return null;
        }
        return find(n -> n.getParent() == group, name);
    }

    /** The compute of that name in the group with that label; null if none. */
    public DepthAreaTreeNode findTopNode(String label, String name) {
        DepthAreaTreeNode group = findCategoryNode(label);
        return group == null ? null : find(n -> n.getParent() == group, name);
    }

    /** The compute of that name; null if none. */
    public DepthAreaTreeNode findTopNode(String name) {
        return find(DepthAreaTreeNode::isTopNode, name);
    }

    /** The data leaf of that name; null if none. */
    public DepthAreaTreeNode findLeafNode(String name) {
        return find(DepthAreaTreeNode::isDataLeaf, name);
    }

    /** The compute of that name that has parts below it; null if none. */
    public DepthAreaTreeNode findSubtreeNode(String name) {
        return find(DepthAreaTreeNode::isSubtreeRoot, name);
    }

    private DepthAreaTreeNode find(Predicate<DepthAreaTreeNode> kind, String name) {
        Enumeration<TreeNode> nodes = ((DepthAreaTreeNode) getModel().getRoot()).preorderEnumeration();
        while (nodes.hasMoreElements()) {
            DepthAreaTreeNode node = (DepthAreaTreeNode) nodes.nextElement();
            if (node.getUserObject() instanceof TreeNodeData data && data.getItem() != null && kind.test(node)
                    && Collation.getNameCollator().equals(data.getItem().getName(), name)) {
                return node;
            }
        }
        return null;
    }
}
