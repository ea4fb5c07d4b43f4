package hms.gui.explorer;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of the project explorer's trees. Its user object says what the node shows: a
 * TreeItemData (the kind of component as a ModelEvent and its name) for a component, or the
 * label of a folder.
 */
public class ExplorerNode extends DefaultMutableTreeNode {

    public ExplorerNode(Object userObject) {
        super(userObject, true);
    }

    public ExplorerNode(Object userObject, boolean allowsChildren) {
        super(userObject, allowsChildren);
    }
}
