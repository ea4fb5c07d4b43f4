/*
 * Rebuilds a MeltRateAtiCombo when a melt rate ATI entry is added, removed or renamed, and skips
 * every other entry type. Each handler saves the selection before refreshItems, because the new
 * model starts with its first item selected.
 */
package hms.gui.combo;

import hms.model.data.DataEntry;
import hms.model.data.EntryListener;
import hms.model.data.GridType;
import hms.model.DataRegistry;

import hms.Messages;

/* package */ class MeltRateAtiListener extends EntryListener {
    final MeltRateAtiCombo combo;

    MeltRateAtiListener(MeltRateAtiCombo combo, DataRegistry registry) {
        super(registry);
        this.combo = combo;
    }

    @Override
    public void itemAdded(DataEntry entry) {
        if (entry.getContentType().equals(GridType.MELT_RATE_ATI)) {
            Object selected = combo.getSelectedItem();
            combo.refreshItems();
            // A saved value that is not in the rebuilt list leaves the first item selected.
            combo.setSelectedItem(selected);
        }
    }

    @Override
    public void itemRemoved(DataEntry entry) {
        if (entry.getContentType().equals(GridType.MELT_RATE_ATI)) {
            String selected = String.valueOf(combo.getSelectedItem());
            combo.refreshItems();
            // Only a selection equal to the removed entry's name is dropped; any other is
            // restored.
            if (selected.equals(entry.getName())) {
                combo.setSelectedItem(Messages.getString(""));
            } else {
                combo.setSelectedItem(selected);
            }
        }
    }

    @Override
    public void itemRenamed(String oldName, DataEntry entry) {
        if (entry.getContentType().equals(GridType.MELT_RATE_ATI)) {
            String selected = String.valueOf(combo.getSelectedItem());
            combo.refreshItems();
            // Example: renaming R1 to R2 while R1 is selected moves the selection to R2.
            if (selected.equals(oldName)) {
                combo.setSelectedItem(entry.getName());
            } else {
                combo.setSelectedItem(selected);
            }
        }
    }
}
