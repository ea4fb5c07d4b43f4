/*
 * Keeps a diameter percent table in step with paired-data changes. On add, remove or rename events
 * for diameter-percent-table data it refreshes the table, and on add and rename it also passes
 * names to the table's update. reset() clears the table reference after the base reset.
 */
package hms.gui.diameter;

import hms.Messages;
import hms.model.data.PairedDataEvent;
import hms.model.data.PairedDataEditor;
import hms.model.data.paired.PairedDataManager;
import hms.model.data.PairedDataType;

class DiameterTableListener extends PairedDataEditor
{
    /**
     * Not final, because reset() sets it to null. The owner reference stays fixed.
     */
    protected DiameterPercentTable table;
    final DiameterPercentTable owner;

    public DiameterTableListener(DiameterPercentTable owner, DiameterPercentTable table, PairedDataManager pairedData)
    {
        super(pairedData);
        this.owner = owner;
        this.table = table;
    }

    @Override
    public void reset() {
        super.reset();
        table = null;
    }

    // The handlers below ignore events arriving after reset() has cleared the table.
    @Override
    public void onRemoved(PairedDataEvent e) {
        try {
            // Events for other paired-data types are ignored here.
            if (e.getDataType().equals(PairedDataType.DIAMETER_PERCENT_TABLE)) {
                table.refresh();
            }
        } catch (NullPointerException ex) {}
    }

    @Override
    public void onAdded(PairedDataEvent e) {
        try {
            if (e.getDataType().equals(PairedDataType.DIAMETER_PERCENT_TABLE)) {
                table.refresh();
                // The new name and the localized no-name label are passed in the same order that
                // rename uses for old and new names.
                table.update(e.getName(), Messages.get("Global_SedimentLinResReach_TableNoName"));
            }
        } catch (NullPointerException ex) {}
    }

    @Override
    public void onRenamed(String oldName, PairedDataEvent e) {
        try {
            if (e.getDataType().equals(PairedDataType.DIAMETER_PERCENT_TABLE)) {
                table.refresh();
                // The table is refreshed first, so update runs against contents that already hold
                // the renamed entry.
                table.update(oldName, e.getName());
            }
        } catch (NullPointerException ex) {}
    }
}
