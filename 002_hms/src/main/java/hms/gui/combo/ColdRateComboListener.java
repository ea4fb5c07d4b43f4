/*
 * Rebuilds a ColdRateCombo when an ATI cold rate paired-data item is added, removed or renamed,
 * and ignores other paired-data types. Each handler saves the selection before refreshItems,
 * because the rebuilt list starts with its first item selected.
 */
package hms.gui.combo;

import hms.model.data.PairedDataType;
import hms.model.data.PairedData;
import hms.model.data.DataCatalog;
import hms.model.data.PairedDataEditor;

import hms.Messages;

/* package */ class ColdRateComboListener extends PairedDataEditor {
    final ColdRateCombo combo;

    ColdRateComboListener(ColdRateCombo combo, DataCatalog dataManager) {
        super(dataManager);
        this.combo = combo;
    }

    @Override
    public void itemAdded(PairedData item) {
        if (item.getType().equals(PairedDataType.ATI_COLDRATE)) {
            Object selected = combo.getSelectedItem();
            combo.refreshItems();
            // A saved name absent from the new list leaves the first item selected.
            combo.setSelectedItem(selected);
        }
    }

    @Override
    public void itemRemoved(PairedData item) {
        if (item.getType().equals(PairedDataType.ATI_COLDRATE)) {
            String selected = String.valueOf(combo.getSelectedItem());
            combo.refreshItems();
            // Only a selection naming the removed item is dropped; any other selection is
            // restored.
            if (selected.equals(item.getName())) {
                combo.setSelectedItem(Messages.getString(""));
            } else {
                combo.setSelectedItem(selected);
            }
        }
    }

    @Override
    public void itemRenamed(String oldName, PairedData item) {
        if (item.getType().equals(PairedDataType.ATI_COLDRATE)) {
            String selected = String.valueOf(combo.getSelectedItem());
            combo.refreshItems();
            // Example: renaming P to Q while P is selected moves the selection to Q; with R
            // selected it stays on R.
            if (selected.equals(oldName)) {
                combo.setSelectedItem(item.getName());
            } else {
                combo.setSelectedItem(selected);
            }
        }

    }
}
