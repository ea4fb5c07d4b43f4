/*
 * Reacts to catalog events for percent tables by rebuilding the owning combo's items and then
 * restoring a selection. Records of any other type are ignored. populateItems sets no selection,
 * so each handler reads the selected item first and puts it back after the rebuild.
 */
package hms.gui.combo;

import hms.Messages;
import hms.model.data.DataCatalog;
import hms.model.data.PairedData;
import hms.model.data.PairedDataEditor;
import hms.model.data.PairedDataType;

class PercentTableListener extends PairedDataEditor {

    final PercentTableCombo owner;

    PercentTableListener(PercentTableCombo owner, DataCatalog registry) {
        super(registry);
        this.owner = owner;
    }

    @Override
    public void dataAdded(PairedData nr) {
        if (nr.getType().equals(PairedDataType.PERCENT_TABLE)) {
            Object selectedItem = owner.getSelectedItem();

            owner.populateItems();

            if (selectedItem != null) {
                owner.setSelectedItem(String.valueOf(selectedItem));
            }
        }
    }

    @Override
    public void dataRemoved(PairedData nr) {
        if (nr.getType().equals(PairedDataType.PERCENT_TABLE)) {
            // Save selection
            String selectedRecordName = String.valueOf(owner.getSelectedItem());

            // Remove from list
            owner.populateItems();

            // Restore selection
            if (selectedRecordName.equals(nr.getFullName())) {
                // The selected record is the one removed, so the selection moves to this message
                // text instead of the stale name.
                owner.setSelectedItem(Messages.getString(""));
            } else {
                owner.setSelectedItem(selectedRecordName);
            }
        }
    }

    @Override
    public void dataRenamed(String originalName, PairedData nr) {
        if (nr.getType().equals(PairedDataType.PERCENT_TABLE)) {
            String selectedRecordName = String.valueOf(owner.getSelectedItem());
            
            owner.populateItems();

            // Example: with table T selected and T renamed to U, the selection becomes U; with
            // another table selected, that name is restored.
            if (selectedRecordName.equals(originalName)) {
                // This is the record that changed. Set to the new record name.
                owner.setSelectedItem(nr.getFullName());
            } else {
                owner.setSelectedItem(selectedRecordName);
            }
        }
    }
}
