package hms.gui.explorer;

import hms.TreeNodeData;
import hms.Messages;
import hms.model.data.DataComparators;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Task to remove a trial node from the tree
 */
public class RemoveTrialNodeTask extends ExplorerTask {
    /** name of node to remove */
    private String targetName;

    /**
     * Initializes a new instance of this class
     *
     * @param name name of trial node to remove
     */
    public RemoveTrialNodeTask(String name) {
        targetName = name;
    }

    /** Removes the matching trial node */
    @Override
    public void run() {
        // Works on the compute tree; if no trial group node exists, nothing is changed.
        ExplorerTreeModel model = (ExplorerTreeModel) getComputeTree().getModel();
        ExplorerTreeNode trialNode = getComputeTree().findComputeNode(
                Messages.getString("PE2_Trial"));

        if (trialNode != null) {
            // Counted before any removal, so this holds the group's size as it was when the task
            // began.
            int countTrial = trialNode.getChildCount();

            for (int i = 0; i < countTrial; i += 1) {
                ExplorerTreeNode node = (ExplorerTreeNode) trialNode
                        .getChildAt(i);
                TreeNodeData nodeObject = (TreeNodeData) node
                        .getUserObject();

                // Names are matched with the shared name comparator rather than equals.
                if (DataComparators.nameComparator().compare(targetName,
                        nodeObject.getItem().getName()) == 0) {
                    getPanel().setAdjusting(true);

                    // The finally block clears the adjusting flag even when removal throws, so the
                    // panel never stays adjusting.
                    try {
                        model.removeNodeFromParent(node);
                    } catch (Exception ex) {
                        Logger.getAnonymousLogger().log(
                                Level.SEVERE, ex, ex::getMessage);
                    } finally {
                        getPanel().setAdjusting(false);
                    }

                    // Only the first matching child is removed; child indices shift once a node is
                    // gone.
                    break;
                }
            }

            // the group node held only this entry
            if (countTrial == 1) {
                model.removeNodeFromParent(trialNode);
            }

            // The tree is refreshed only while the active tab index is 1.
            if (this.getActiveTab() == 1) {
                getPanel()
                        .refreshTree();
            }
        }
    }
}
