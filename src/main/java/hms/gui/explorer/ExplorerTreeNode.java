package hms.gui.explorer;

/**
 * A node of the compute tree. Its user object is a TreeNodeData: a compute group (its category
 * and label) or a compute (run, trial, analysis ...) and its name.
 */
public class ExplorerTreeNode extends ExplorerNode {

    public ExplorerTreeNode(Object userObject) {
        super(userObject, true);
    }

    public ExplorerTreeNode(Object userObject, boolean allowsChildren) {
        super(userObject, allowsChildren);
    }
}
