package hms.gui.explorer;

import hms.TreeNodeData;
import hms.Messages;
import hms.model.data.DataComparators;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Task to remove an uncertainty node from the tree
 */
public class RemoveUncertaintyNodeTask extends ExplorerTask {
    /** name of node to remove */
    private String targetName;

    /**
     * Initializes a new instance of this class
     *
     * @param name name of uncertainty node to remove
     */
    public RemoveUncertaintyNodeTask(String name) {
        targetName = name;
    }

    /** Removes the matching uncertainty node */
    @Override
    public void run() {
        // Works on the compute tree; if no uncertainty group node exists, nothing changes.
        ExplorerTreeModel model = (ExplorerTreeModel) getComputeTree().getModel();
        ExplorerTreeNode uncertaintyNode = getComputeTree().findComputeNode(
                Messages.getString("PE2_Uncertainty"));

        if (uncertaintyNode != null) {
            // Read before the loop, so it holds the group's size prior to removal.
            int countUncertainty = uncertaintyNode.getChildCount();

            for (int i = 0; i < countUncertainty; i += 1) {
                ExplorerTreeNode node = (ExplorerTreeNode) uncertaintyNode
                        .getChildAt(i);
                TreeNodeData nodeObject = (TreeNodeData) node
                        .getUserObject();

                // Compared through the shared name comparator; only the first matching child goes.
                if (DataComparators.nameComparator().compare(targetName,
                        nodeObject.getItem().getName()) == 0) {
                    getPanel().setAdjusting(true);

                    // The finally block resets the adjusting flag even if removal throws.
                    try {
                        model.removeNodeFromParent(node);
                    } catch (Exception ex) {
                        Logger.getAnonymousLogger().log(
                                Level.SEVERE, ex, ex::getMessage);
                    } finally {
                        getPanel().setAdjusting(false);
                    }

                    // Stop after one removal; indices of later children shift once a node is gone.
                    break;
                }
            }

            // the group node held only this entry
            if (countUncertainty == 1 && uncertaintyNode.getChildCount() == 0) {
                model.removeNodeFromParent(uncertaintyNode);
            }

            // The tree is refreshed only while the active tab index is 1.
            if (this.getActiveTab() == 1) {
                getPanel()
                        .refreshTree();
            }
        }
    }
}
