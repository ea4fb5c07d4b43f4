/*
 * Relays paired-data change events to one of two percent-table combos. A
 * PercentTableFilterComboBox is served by the pairedData* hooks, and a PercentTableCombo by the
 * data* hooks. The constructor used fixes which one, setting the other reference to null. Records
 * that are not percent tables are ignored by each hook here. A handled event reloads the combo's
 * items, then reselects the earlier choice, the new name of a renamed table, or a fallback message
 * entry when the selected table was removed.
 */
package hms.gui.combo;

import hms.Messages;
import hms.model.data.PairedData;
import hms.model.data.PairedDataEditor;
import hms.model.data.DataCatalog;
import hms.model.data.PairedDataType;

class PercentTableListener extends PairedDataEditor {

    final PercentTableFilterComboBox combo;
    /** 001's percent table combo, when this listens for it (the combo above is then null). */
    final PercentTableCombo owner;

    PercentTableListener(PercentTableFilterComboBox combo, DataCatalog pairedDataManager) {
        // Filter mode: owner stays null, so the data* hooks keep the PairedDataEditor behaviour.
        this.combo = combo;
        this.owner = null;
        super(pairedDataManager);
    }

    PercentTableListener(PercentTableCombo owner, DataCatalog registry) {
        // Owner mode: combo stays null, and only the data* hooks below are meant to act.
        this.combo = null;
        this.owner = owner;
        super(registry);
    }

    // For 001's combo the table is added, removed or renamed here, its items read again and its
    // selection kept (or cleared with the table removed); for the filter combo the hooks below act.

    @Override
    public void dataAdded(PairedData nr) {
        // With no owner the inherited handling runs unchanged; only the owner path is handled
        // here.
        if (owner == null) {
            super.dataAdded(nr);
        } else if (nr.getType().equals(PairedDataType.PERCENT_TABLE)) {
            owner.populateItems();
        }
    }

    @Override
    public void dataRemoved(PairedData nr) {
        if (owner == null) {
            super.dataRemoved(nr);
        } else if (nr.getType().equals(PairedDataType.PERCENT_TABLE)) {
            // Read before populateItems, which rebuilds the list and can move the selection.
            String selectedRecordName = String.valueOf(owner.getSelectedItem());
            owner.populateItems();
            // Matched against getFullName here, while the filter path below matches getName.
            owner.setSelectedItem(selectedRecordName.equals(nr.getFullName()) ? Messages.getString("") : selectedRecordName);
        }
    }

    @Override
    public void dataRenamed(String originalName, PairedData nr) {
        if (owner == null) {
            super.dataRenamed(originalName, nr);
        } else if (nr.getType().equals(PairedDataType.PERCENT_TABLE)) {
            String selectedRecordName = String.valueOf(owner.getSelectedItem());
            owner.populateItems();
            // Example: with T1 selected and T1 renamed, the renamed record's full name is chosen;
            // with T2 selected, T2 stays.
            owner.setSelectedItem(selectedRecordName.equals(originalName) ? nr.getFullName() : selectedRecordName);
        }
    }

    /**
     * Re-applies the earlier choice after the reload, unless nothing was selected.
     */
    @Override
    public void pairedDataAdded(PairedData pairedData) {
        if (pairedData.getType().equals(PairedDataType.PERCENT_TABLE)) {
            Object currentPercentTable = combo.getSelectedItem();
            combo.reloadPercentTables();
            if (currentPercentTable != null) {
                combo.setSelectedItem(currentPercentTable);
            }
        }
    }

    @Override
    public void pairedDataRemoved(PairedData pairedData) {
        if (pairedData.getType().equals(PairedDataType.PERCENT_TABLE)) {
            String currentPercentTable = String.valueOf(combo.getSelectedItem());
            combo.reloadPercentTables();
            // A removed table that was selected falls back to the message entry; any other choice
            // is restored.
            if (currentPercentTable.equals(pairedData.getName())) {
                combo.setSelectedItem(Messages.getString(""));
            } else {
                combo.setSelectedItem(currentPercentTable);
            }
        }
    }

    @Override
    public void pairedDataRenamed(String oldName, PairedData pairedData) {
        if (pairedData.getType().equals(PairedDataType.PERCENT_TABLE)) {
            String currentName = String.valueOf(combo.getSelectedItem());
            combo.reloadPercentTables();
            // The choice follows a renamed table to its new name; otherwise it is kept as it was.
            if (currentName.equals(oldName)) {
                combo.setSelectedItem(pairedData.getName());
            } else {
                combo.setSelectedItem(currentName);
            }
        }
    }
}
