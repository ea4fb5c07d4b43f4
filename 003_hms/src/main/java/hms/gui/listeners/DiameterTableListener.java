/*
 * Keeps a diameter table's list of diameter table choices in step with the paired data manager
 * given to the constructor. Each add, remove or rename of a diameter-percent table refreshes the
 * choices, and removes and renames also pass old and new names to the table so its rows follow the
 * change. Events for any other paired data type are ignored.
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
 * Keeps the diameter table choices of a table up to date when diameter tables change.
 */
class DiameterTableListener extends PairedDataEditor {

    protected DiameterTable table;
    final DiameterTable owner;

    public DiameterTableListener(DiameterTable anOwner, DiameterTable aTable, PairedDataManager theModel) {
        super(theModel);
        owner = anOwner;
        table = aTable;
    }

    //Listener methods  

    /**
     * Unregisters this listener.
     */
    @Override
    public void unregister() {
        super.unregister();
        // Once the table is cleared, an event that still arrives dereferences null; each handler's
        // catch block logs that as a warning instead of throwing it to the manager.
        table = null;
    }

    /**
     * Refreshes the diameter table choices when a diameter table is added.
     * @param aChange
     */
    @Override
    public void dataAdded(PairedData aChange) {
        try {
            if (aChange.getType().equals(PairedDataType.DIAMETER_PERCENT_TABLE)) {
                table.refreshDiameterTables();
            }
        } catch (NullPointerException e) {
            Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
        }
    }

    @Override
    public void dataRemoved(PairedData aChange) {
        try {
            if (aChange.getType().equals(PairedDataType.DIAMETER_PERCENT_TABLE)) {
                table.refreshDiameterTables();
                // The removed table's name is passed with the localized no-table placeholder text
                // as its replacement.
                table.replaceDiameterTable(aChange.getName(), Messages.getString("Global_SedimentFischersReach_TableNoName"));
            }
        } catch (NullPointerException e) {
            Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
        }
    }

    @Override
    public void dataRenamed(String aName, PairedData aChange) {
        try {
            if (aChange.getType().equals(PairedDataType.DIAMETER_PERCENT_TABLE)) {
                table.refreshDiameterTables();
                // aName is passed as the name to replace and the item's current name as its
                // replacement.
                table.replaceDiameterTable(aName, aChange.getName());
            }
        } catch (NullPointerException e) {
            Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
        }
    }

}
