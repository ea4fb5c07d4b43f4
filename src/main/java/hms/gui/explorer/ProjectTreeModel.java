package hms.gui.explorer;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/** Model of the explorer's component tree; its nodes are ProjectListTreeNodes. */
public class ProjectTreeModel extends DefaultTreeModel {

    public ProjectTreeModel(TreeNode root) {
        super(root, true);
    }
}
