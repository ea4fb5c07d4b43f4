package hms.gui.explorer;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/** Model of the explorer's compute tree; its nodes are ExplorerTreeNodes. */
public class ExplorerTreeModel extends DefaultTreeModel {

    public ExplorerTreeModel(TreeNode root) {
        super(root, true);
    }
}
