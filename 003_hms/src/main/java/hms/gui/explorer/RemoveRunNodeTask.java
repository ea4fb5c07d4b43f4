package hms.gui.explorer;

import hms.TreeNodeData;
import hms.Messages;
import hms.model.data.DataComparators;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Task to remove a run node from the tree
 */
public class RemoveRunNodeTask extends ExplorerTask {
    /** name of node to remove */
    private String targetName;

    /**
     * Initializes a new instance of this class
     *
     * @param name name of run node to remove
     */
    public RemoveRunNodeTask(String name) {
        targetName = name;
    }

    /** Removes the matching run node */
    @Override
    public void run() {
        // Works on the compute tree; with no run group node, nothing is changed.
        ExplorerTreeModel model = (ExplorerTreeModel) getComputeTree().getModel();
        ExplorerTreeNode runNode = getComputeTree().findComputeNode(
                Messages.getString("PE2_Run"));

        if (runNode != null) {
            // Taken before the loop, so it is the group's size before removal.
            int countRun = runNode.getChildCount();

            for (int i = 0; i < countRun; i += 1) {
                ExplorerTreeNode node = (ExplorerTreeNode) runNode
                        .getChildAt(i);
                TreeNodeData nodeObject = (TreeNodeData) node
                        .getUserObject();

                // Compared through the shared name comparator; only the first match is removed.
                if (DataComparators.nameComparator().compare(targetName,
                        nodeObject.getItem().getName()) == 0) {
                    getPanel().setAdjusting(true);

                    // The finally block clears the adjusting flag even if removal throws.
                    try {
                        model.removeNodeFromParent(node);
                    } catch (Exception ex) {
                        Logger.getAnonymousLogger().log(
                                Level.SEVERE, ex, ex::getMessage);
                    } finally {
                        getPanel().setAdjusting(false);
                    }

                    // Stop after one removal; later children shift down once a node is gone.
                    break;
                }
            }

            // the group node held only this entry
            if (countRun == 1) {
                model.removeNodeFromParent(runNode);
            }

            // Refresh only when the active tab index is 1.
            if (this.getActiveTab() == 1) {
                getPanel()
                        .refreshTree();
            }
        }
    }
}
