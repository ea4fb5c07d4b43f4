package hms.gui.explorer;

import hms.TreeNodeData;
import hms.Messages;
import hms.model.data.DataComparators;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Task to remove a terrain node from the tree
 */
public class RemoveTerrainNodeTask extends ExplorerTask {
    /** name of node to remove */
    private String targetName;

    /**
     * Initializes a new instance of this class
     *
     * @param name name of terrain node to remove
     */
    public RemoveTerrainNodeTask(String name) {
        targetName = name;
    }

    /** Removes the matching terrain node */
    @Override
    public void run() {
        // Terrain nodes live in the component tree, found by label rather than as a paired-data
        // group.
        ProjectTreeModel treeModel = (ProjectTreeModel) getComponentTree()
                .getModel();
        ProjectListTreeNode terrainNode = getComponentTree().findNode(
                Messages.getString("PE1_Terrain"));

        if (terrainNode != null) {
            // Counted before removal, so it is the group's size as it was.
            int countTerrains = terrainNode.getChildCount();

            for (int i = 0; i < countTerrains; i += 1) {
                ProjectListTreeNode node = (ProjectListTreeNode) terrainNode
                        .getChildAt(i);
                TreeNodeData nodeObject = (TreeNodeData) node
                        .getUserObject();

                // Matched with the shared name comparator; only the first match is removed.
                if (DataComparators.nameComparator().compare(targetName,
                        nodeObject.getItem().getName()) == 0) {
                    getPanel().setAdjusting(true);

                    // The finally block clears the adjusting flag even when removal throws.
                    try {
                        treeModel.removeNodeFromParent(node);
                    } catch (Exception ex) {
                        Logger.getAnonymousLogger().log(
                                Level.SEVERE, ex, ex::getMessage);
                    } finally {
                        getPanel().setAdjusting(false);
                    }

                    // Stop after one removal; the remaining children shift down.
                    break;
                }
            }

            // the group node held only this entry
            if (countTerrains == 1) {
                treeModel.removeNodeFromParent(terrainNode);
            }
        }
    }
}
