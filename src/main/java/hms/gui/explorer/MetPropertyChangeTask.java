package hms.gui.explorer;

import hms.Messages;

/**
 * A property of a met model changed (ExplorerMetListener): the model's node in the component tree
 * is redrawn.
 */
public class MetPropertyChangeTask extends ExplorerTask {
    private final String metName;

    /** The met model's name, and the property's old and new values (the redraw shows the model's own). */
    public MetPropertyChangeTask(String metName, String oldValue, String newValue) {
        this.metName = metName;
    }

    @Override
    public void run() {
        ProjectTree tree = getProjectTree();
        ProjectListTreeNode category = tree.findCategoryNode(Messages.getString("PE1_Met"));
        ProjectListTreeNode node = category == null ? null : ExplorerController.child(category, metName);
        if (node != null) {
            ((ProjectTreeModel) tree.getModel()).nodeChanged(node);
        }
    }
}
