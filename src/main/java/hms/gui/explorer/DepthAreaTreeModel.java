package hms.gui.explorer;

import javax.swing.tree.TreeNode;

/** Model of the compute tree as the depth-area tasks see it; its nodes are DepthAreaTreeNodes. */
public class DepthAreaTreeModel extends ExplorerTreeModel {

    public DepthAreaTreeModel(TreeNode root) {
        super(root);
    }
}
