/*
 * Keeps a LiquidWaterContentCombo current when liquid water content entries are added, removed or
 * renamed; changes to other entry types are ignored. Every handler captures the selection before
 * refreshItems, because the rebuilt model selects its first item.
 */
package hms.gui.combo;

import hms.model.data.DataEntry;
import hms.model.data.EntryListener;
import hms.model.data.GridType;
import hms.model.DataRegistry;

import hms.Messages;

/* package */ class LiquidWaterContentListener extends EntryListener {
    final LiquidWaterContentCombo combo;

    LiquidWaterContentListener(LiquidWaterContentCombo combo, DataRegistry registry) {
        super(registry);
        this.combo = combo;
    }

    @Override
    public void itemAdded(DataEntry entry) {
        if (entry.getContentType().equals(GridType.LIQUID_WATER_CONTENT)) {
            Object selected = combo.getSelectedItem();
            combo.refreshItems();
            // Restoring a value that is not in the new list leaves the first item selected, since
            // the combo is not editable.
            combo.setSelectedItem(selected);
        }
    }

    @Override
    public void itemRemoved(DataEntry entry) {
        if (entry.getContentType().equals(GridType.LIQUID_WATER_CONTENT)) {
            String selected = String.valueOf(combo.getSelectedItem());
            combo.refreshItems();
            // The removed entry's name is not reselected; any other saved selection is restored as
            // it was.
            if (selected.equals(entry.getName())) {
                combo.setSelectedItem(Messages.getString(""));
            } else {
                combo.setSelectedItem(selected);
            }
        }
    }

    @Override
    public void itemRenamed(String oldName, DataEntry entry) {
        if (entry.getContentType().equals(GridType.LIQUID_WATER_CONTENT)) {
            String selected = String.valueOf(combo.getSelectedItem());
            combo.refreshItems();
            // Example: renaming L1 to L2 while L1 is selected moves the selection to L2; a
            // different selection is restored as is.
            if (selected.equals(oldName)) {
                combo.setSelectedItem(entry.getName());
            } else {
                combo.setSelectedItem(selected);
            }
        }
    }
}
