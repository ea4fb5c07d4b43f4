/*
 * Keeps an OptionsPanel's stage-flow selections in step with the data store. Each add, delete or
 * rename event is filtered on the table's paired data type. Only stage-flow tables cause the stage
 * combos, the flow list and the stage panel to be refreshed, in that order. A null table, or a
 * handler already cleared by dispose, ends in a NullPointerException that is logged as a warning
 * rather than thrown.
 */
package hms.gui.basin;

import hms.model.data.DataStoreObserver;
import hms.model.data.DataStoreSubject;
import hms.model.data.DataTable;
import hms.model.data.PairedDataType;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * StageFlowListener listens for added, deleted and renamed tables. If the
 * affected table is a stage-flow table, the panel's lists are refreshed.
 */
class StageFlowListener extends DataStoreObserver {

    final OptionsPanel owner; // the parent panel.
    /**
     * The panel that the callbacks refresh. It is private and set to null by dispose, unlike
     * owner, which is not read in this class.
     */
    private OptionsPanel stageHandler;

    /**
     * Constructor.
     *
     * @param owner The parent panel.
     * @param parent Panel with the pulldown list to refresh.
     * @param subject Observable Object.
     */
    public StageFlowListener(
            OptionsPanel owner, OptionsPanel parent, DataStoreSubject subject) {
        super(subject);
        this.owner = owner;
        stageHandler = parent;
    }

    @Override
    public void dispose() {
        super.dispose();
        stageHandler = null;
    }

    @Override
    public void tableAdded(DataTable addedTable) {
        try {
            if ((addedTable.getType()).equals(PairedDataType.STAGE_FLOW_TABLE)) {
                // The same three calls, in the same order, run for added, deleted and renamed
                // tables.
                stageHandler.refreshStageComboLists();
                stageHandler.refreshFlowList();
                stageHandler.updateStagePanel();
            }
        } catch (NullPointerException e) {
            Logger.getAnonymousLogger().log(
                    Level.WARNING, e, () -> {
                        return e.getMessage();
                    });
        }
    }

    @Override
    public void tableDeleted(DataTable deletedTable) {
        try {
            if ((deletedTable.getType()).equals(PairedDataType.STAGE_FLOW_TABLE)) {
                stageHandler.refreshStageComboLists();
                stageHandler.refreshFlowList();
                stageHandler.updateStagePanel();
            }
        } catch (NullPointerException e) {
            Logger.getAnonymousLogger().log(
                    Level.WARNING, e, () -> {
                        return e.getMessage();
                    });
        }
    }

    @Override
    public void tableRenamed(String oldName, DataTable tableToRename) {
        // oldName is not used; only the renamed table's type decides whether to refresh.
        try {
            if ((tableToRename.getType()).equals(PairedDataType.STAGE_FLOW_TABLE)) {
                stageHandler.refreshStageComboLists();
                stageHandler.refreshFlowList();
                stageHandler.updateStagePanel();
            }
        } catch (NullPointerException e) {
            Logger.getAnonymousLogger().log(
                    Level.WARNING, e, () -> {
                        return e.getMessage();
                    });
        }
    }
}
