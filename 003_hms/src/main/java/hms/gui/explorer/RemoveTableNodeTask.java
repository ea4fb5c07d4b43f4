/*
 * Removes one named paired-data table from the project component tree. The constructor fixes the
 * table name and type. run() maps the type to the localized label of its group node and finds that
 * group. It then deletes the first child whose item name matches and prunes group and paired-data
 * root nodes that become empty. The panel is flagged as adjusting only while that single child
 * removal runs.
 */
package hms.gui.explorer;

import hms.TreeNodeData;
import hms.Messages;
import hms.model.data.DataComparators;
import hms.model.data.PairedDataType;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Task to remove a table node from the tree
 */
public class RemoveTableNodeTask extends ExplorerTask {
    /** name of node to remove */
    private final String targetName;
    /** type of table */
    private final PairedDataType tableType;

    /**
     * Initializes a new instance of this class
     *
     * @param name name of table node to remove
     * @param table type of table
     */
    public RemoveTableNodeTask(String name, PairedDataType table) {
        // Both values are read only in run(); a type with no branch there makes the task do
        // nothing.
        targetName = name;
        tableType = table;
    }

    /** Removes the matching table node */
    @Override
    public void run() {
        // The cast requires the component tree to be backed by a ProjectTreeModel; every removal
        // below goes through this model rather than through the nodes directly.
        ProjectTreeModel model = (ProjectTreeModel) getComponentTree()
                .getModel();
        // Stays null when tableType matches none of the branches, so an unlisted type leaves the
        // tree unchanged.
        ProjectListTreeNode tablesNode = null;

        // Each branch differs only in the message key that labels the group; a new PairedDataType
        // needs its own branch here or its removal is skipped silently.
        if (tableType.equals(PairedDataType.STORAGE_OUTFLOW_TABLE)) {
            tablesNode = getComponentTree().findPairedDataNode(
                    Messages.getString("PE1_StorDis"));

        } else if (tableType.equals(PairedDataType.ELEVATION_STORAGE_TABLE)) {
            tablesNode = getComponentTree().findPairedDataNode(
                    Messages.getString("PE1_ElevStor"));

        } else if (tableType.equals(PairedDataType.ELEVATION_AREA_TABLE)) {
            tablesNode = getComponentTree().findPairedDataNode(
                    Messages.getString("PE1_ElevArea"));

        } else if (tableType.equals(PairedDataType.STAGE_FLOW_TABLE)) {
            tablesNode = getComponentTree().findPairedDataNode(
                    Messages.getString("PE1_ElevDis"));

        } else if (tableType.equals(PairedDataType.UHG_TABLE)) {
            tablesNode = getComponentTree().findPairedDataNode(
                    Messages.getString("PE1_Hydrographs"));

        } else if (tableType.equals(PairedDataType.PERCENT_TABLE)) {
            tablesNode = getComponentTree().findPairedDataNode(
                    Messages.getString("PE1_PercentGraph"));

        } else if (tableType.equals(PairedDataType.DISTANCE_ELEVATION_TABLE)) {
            tablesNode = getComponentTree().findPairedDataNode(
                    Messages.getString("PE1_Xsect"));

        } else if (tableType.equals(PairedDataType.INFLOW_LAG_TABLE)) {
            tablesNode = getComponentTree().findPairedDataNode(
                    Messages.getString("PE1_InflowLag"));

        } else if (tableType.equals(PairedDataType.OUTFLOW_K_TABLE)) {
            tablesNode = getComponentTree().findPairedDataNode(
                    Messages.getString("PE1_OutflowK"));

        } else if (tableType.equals(PairedDataType.INFLOW_DIVERSION_TABLE)) {
            tablesNode = getComponentTree().findPairedDataNode(
                    Messages.getString("PE1_InfDiv"));

        } else if (tableType.equals(PairedDataType.ELEVATION_WIDTH_TABLE)) {
            tablesNode = getComponentTree().findPairedDataNode(
                    Messages.getString("PE1_ElevWidth"));

        } else if (tableType.equals(PairedDataType.ELEVATION_PERIMETER_TABLE)) {
            tablesNode = getComponentTree().findPairedDataNode(
                    Messages.getString("PE1_ElevPerimeter"));

        } else if (tableType.equals(PairedDataType.DIAMETER_PERCENT_TABLE)) {
            tablesNode = getComponentTree().findPairedDataNode(
                    Messages.getString("PE1_DiamPercent"));

        } else if (tableType.equals(PairedDataType.AREA_REDUCTION_FACTOR)) {
            tablesNode = getComponentTree().findPairedDataNode(
                    Messages.getString("PE1_AreaReduce"));

        } else if (tableType.equals(PairedDataType.DURATION_PRECIP)) {
            tablesNode = getComponentTree().findPairedDataNode(
                    Messages.getString("PE1_DurationPrecip"));

        } else if (tableType.equals(PairedDataType.ATI_MELTRATE)) {
            tablesNode = getComponentTree().findPairedDataNode(
                    Messages.getString("PE1_AtiMelt"));

        } else if (tableType.equals(PairedDataType.ATI_COLDRATE)) {
            tablesNode = getComponentTree().findPairedDataNode(
                    Messages.getString("PE1_AtiCold"));

        } else if (tableType.equals(PairedDataType.PERCENT_PATTERN)) {
            tablesNode = getComponentTree().findPairedDataNode(
                    Messages.getString("PE1_PercentPattn"));

        } else if (tableType.equals(PairedDataType.PARAMETER_VALUE_PATTERN)) {
            tablesNode = getComponentTree().findPairedDataNode(
                    Messages.getString("PE1_ParameterPattn"));

        } else if (tableType.equals(PairedDataType.STORAGE_PATTERN)) {
            tablesNode = getComponentTree().findPairedDataNode(
                    Messages.getString("PE1_StoragePattern"));

        } else if (tableType.equals(PairedDataType.ELEVATION_PATTERN)) {
            tablesNode = getComponentTree().findPairedDataNode(
                    Messages.getString("PE1_ElevationPattern"));

        } else if (tableType.equals(PairedDataType.DAILY_ELEVATION_PATTERN)) {
            tablesNode = getComponentTree().findPairedDataNode(
                    Messages.getString("PE1_DailyElevationPattern"));

        } else if (tableType.equals(PairedDataType.PROBABILITY_DISTRIBUTION)) {
            tablesNode = getComponentTree().findPairedDataNode(
                    Messages.getString("PE1_Probability"));

        } else if (tableType.equals(PairedDataType.PARAMETER_VALUE)) {
            tablesNode = getComponentTree().findPairedDataNode(
                    Messages.getString("PE1_ParameterValue"));
        }

        // A null group, from no matching branch or no node found, ends the task with no change.
        if (tablesNode != null) {
            // Taken before any removal, so the later check can tell whether the group held only
            // the removed table; for example, 1 child before removal means the group is now empty.
            int countNodes = tablesNode.getChildCount();

            for (int i = 0; i < countNodes; i += 1) {
                ProjectListTreeNode node = (ProjectListTreeNode) tablesNode
                        .getChildAt(i);
                TreeNodeData nodeObject = (TreeNodeData) node
                        .getUserObject();

                // Matching uses the shared name comparator, so whether two names count as equal is
                // decided by that comparator, not by String.equals.
                if (DataComparators.nameComparator().compare(targetName,
                        nodeObject.getItem().getName()) == 0) {
                    // The flag is set only around the removal and cleared in finally, so the panel
                    // is not left adjusting even when removeNodeFromParent throws; the exception
                    // is logged and the loop still stops.
                    getPanel().setAdjusting(true);

                    try {
                        model.removeNodeFromParent(node);
                    } catch (Exception ex) {
                        Logger.getAnonymousLogger().log(
                                Level.SEVERE, ex, ex::getMessage);
                    } finally {
                        getPanel().setAdjusting(false);
                    }

                    // Only the first match is removed; stopping here also keeps the loop from
                    // reading past the child list, which shrank by one while countNodes did not.
                    break;
                }
            }

            // the table group held only this entry; drop the empty parents too
            if (countNodes == 1) {
                // Example: a group holding only table "A"; removing "A" leaves countNodes at 1, so
                // the group node itself is removed next.
                model.removeNodeFromParent(tablesNode);
                // The paired-data root is looked up after the group is gone, so its child count
                // already reflects that removal; once it reaches zero the root is removed as well.
                ProjectListTreeNode pdRootNode = getComponentTree()
                        .findNode(Messages.getString("PE1_PD"));

                if (pdRootNode.getChildCount() == 0) {
                    model.removeNodeFromParent(pdRootNode);
                }
            }
        }
    }
}
