/*
 * Removes one child node from a category of the explorer's tree. It looks up the category node by
 * the localized label of the message key each subclass passes, then finds the named child and
 * removes it through the tree model.
 */
package hms.gui.explorer;

import hms.Messages;

/** Removes a component's node from its category of the component tree. */
public class RemoveCategoryNodeTask extends ExplorerTask {
    private final String categoryKey;
    private final String targetName;

    protected RemoveCategoryNodeTask(String categoryKey, String name) {
        this.categoryKey = categoryKey;
        targetName = name;
    }

    @Override
    public void run() {
        ProjectListTreeNode category = getProjectTree().findCategoryNode(Messages.getString(categoryKey));
        // A missing category or child is skipped, so nothing is removed and no error is raised.
        ProjectListTreeNode node = category == null ? null : ExplorerController.child(category, targetName);
        if (node != null) {
            getPanel().setAdjusting(true);
            try {
                ((ProjectTreeModel) getProjectTree().getModel()).removeNodeFromParent(node);
            } finally {
                // The flag is cleared in finally, so it is reset even when the removal throws.
                getPanel().setAdjusting(false);
            }
        }
    }
}
