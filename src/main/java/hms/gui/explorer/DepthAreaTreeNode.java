package hms.gui.explorer;

import hms.TreeNodeData;

/**
 * A node of the compute tree. The root's children are the group nodes (runs, trials, depth-area
 * analyses ...); their children, the top nodes, are the computes; a compute with children is the
 * root of a subtree whose nodes are its parts.
 */
public class DepthAreaTreeNode extends ExplorerTreeNode {

    public DepthAreaTreeNode(TreeNodeData nodeData) {
        super(nodeData, true);
    }

    /** A compute: a child of a group node. */
    public boolean isTopNode() {
        return getLevel() == 2;
    }

    /** A node with no children below the group level. */
    public boolean isLeafNode() {
        return getLevel() >= 2 && getChildCount() == 0;
    }

    /** A leaf that stands for a named item. */
    public boolean isDataLeaf() {
        return isLeafNode() && getUserObject() instanceof TreeNodeData data && data.getItem() != null;
    }

    /** A compute with parts below it. */
    public boolean isSubtreeRoot() {
        return isTopNode() && getChildCount() > 0;
    }

    /** A part of a compute: a child of a top node. */
    public boolean isSubtreeChild() {
        return getLevel() == 3;
    }

    public boolean isSubtreeNode() {
        return isSubtreeRoot() || isSubtreeChild();
    }
}
