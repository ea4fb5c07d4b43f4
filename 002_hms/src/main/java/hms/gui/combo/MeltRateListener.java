/*
 * Refreshes a MeltRateCombo on each add, removal or rename of an ATI melt rate paired-data item,
 * and ignores other types. Each handler reads the selection before refreshItems, because the
 * rebuilt model selects its first item.
 */
package hms.gui.combo;

import hms.model.data.PairedDataType;
import hms.model.data.PairedData;
import hms.model.data.DataCatalog;
import hms.model.data.PairedDataEditor;

import hms.Messages;

class MeltRateListener extends PairedDataEditor {
    final MeltRateCombo combo;

    MeltRateListener(MeltRateCombo combo, DataCatalog dataManager) {
        super(dataManager);
        this.combo = combo;
    }

    @Override
    public void itemAdded(PairedData item) {
        if (item.getType().equals(PairedDataType.ATI_MELTRATE)) {
            Object selected = combo.getSelectedItem();
            combo.refreshItems();
            // If the saved name is missing from the rebuilt list, the first item stays selected.
            combo.setSelectedItem(selected);
        }
    }

    @Override
    public void itemRemoved(PairedData item) {
        if (item.getType().equals(PairedDataType.ATI_MELTRATE)) {
            String selected = String.valueOf(combo.getSelectedItem());
            combo.refreshItems();
            // A selection naming the removed item is dropped; any other is restored.
            if (selected.equals(item.getName())) {
                combo.setSelectedItem(Messages.getString(""));
            } else {
                combo.setSelectedItem(selected);
            }
        }
    }

    @Override
    public void itemRenamed(String oldName, PairedData item) {
        if (item.getType().equals(PairedDataType.ATI_MELTRATE)) {
            String selected = String.valueOf(combo.getSelectedItem());
            combo.refreshItems();
            // Example: renaming T1 to T2 while T1 is selected moves the selection to T2.
            if (selected.equals(oldName)) {
                combo.setSelectedItem(item.getName());
            } else {
                combo.setSelectedItem(selected);
            }
        }

    }
}
