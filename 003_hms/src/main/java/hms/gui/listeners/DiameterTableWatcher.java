/*
 * Keeps a reach table panel's diameter table choices in step with a paired data manager. Adding,
 * removing or renaming a paired data item refreshes the panel's choices only when the item is a
 * diameter-percent table. Removal and rename also hand the old and new names to the panel so rows
 * using that table follow the change. unregister clears the panel reference set in the
 * constructor.
 */
package hms.gui.listeners;

import hms.Messages;
import hms.model.data.PairedData;
import hms.model.data.PairedDataEditor;
import hms.model.data.paired.PairedDataManager;
import hms.model.data.PairedDataType;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Updates the diameter table choices of the reach table when the diameter tables change.
 */
class DiameterTableWatcher extends PairedDataEditor {

    protected ReachTablePanel target;
    final ReachTablePanel owner;

    /**
     * @param anOwner
     * @param aTarget
     * @param parent
     */
    public DiameterTableWatcher(ReachTablePanel anOwner, ReachTablePanel aTarget, PairedDataManager parent) {
        super(parent);
        owner = anOwner;
        target = aTarget;
    }

    //Listener methods  

    /**
     * Unregisters this listener.
     */
    @Override
    public void unregister() {
        super.unregister();
        // After this, a late event reaches target as null; the resulting NullPointerException is
        // caught in each handler and logged as a warning rather than thrown to the manager.
        target = null;
    }

    /**
     * Refreshes the diameter table choices when a diameter table is added.
     * @param aChange
     */
    @Override
    public void dataAdded(PairedData aChange) {
        try {
            if (aChange.getType().equals(PairedDataType.DIAMETER_PERCENT_TABLE)) {
                target.refreshDiameterTables();
            }
        } catch (NullPointerException e) {
            Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
        }
    }

    @Override
    public void dataRemoved(PairedData aChange) {
        try {
            if (aChange.getType().equals(PairedDataType.DIAMETER_PERCENT_TABLE)) {
                target.refreshDiameterTables();
                // The removed table's name is replaced by the localized linear reservoir no-table
                // text.
                target.replaceDiameterTable(aChange.getName(), Messages.getString("Global_SedimentLinResReach_TableNoName"));
            }
        } catch (NullPointerException e) {
            Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
        }
    }

    @Override
    public void dataRenamed(String aName, PairedData aChange) {
        try {
            if (aChange.getType().equals(PairedDataType.DIAMETER_PERCENT_TABLE)) {
                target.refreshDiameterTables();
                target.replaceDiameterTable(aName, aChange.getName());
            }
        } catch (NullPointerException e) {
            Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
        }
    }

}
