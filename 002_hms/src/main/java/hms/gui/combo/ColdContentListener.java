/*
 * Refreshes a ColdContentCombo on each add, removal or rename of a cold content entry, and skips
 * entries of other types. The selection is read before refreshItems in every handler, since
 * installing the new model makes its first item the selection.
 */
package hms.gui.combo;

import hms.model.data.DataEntry;
import hms.model.data.EntryListener;
import hms.model.data.GridType;
import hms.model.DataRegistry;

import hms.Messages;

/* package */ class ColdContentListener extends EntryListener {
    final ColdContentCombo combo;

    ColdContentListener(ColdContentCombo combo, DataRegistry registry) {
        super(registry);
        this.combo = combo;
    }

    @Override
    public void itemAdded(DataEntry entry) {
        if (entry.getContentType().equals(GridType.COLD_CONTENT)) {
            Object selected = combo.getSelectedItem();
            combo.refreshItems();
            // A saved value missing from the new list leaves the first item selected, because the
            // combo is not editable.
            combo.setSelectedItem(selected);
        }
    }

    @Override
    public void itemRemoved(DataEntry entry) {
        if (entry.getContentType().equals(GridType.COLD_CONTENT)) {
            String selected = String.valueOf(combo.getSelectedItem());
            combo.refreshItems();
            // The removed entry's name is not reselected; a selection of any other name is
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
        if (entry.getContentType().equals(GridType.COLD_CONTENT)) {
            String selected = String.valueOf(combo.getSelectedItem());
            combo.refreshItems();
            // Example: renaming X to Y while X is selected moves the selection to Y; any other
            // selection is restored unchanged.
            if (selected.equals(oldName)) {
                combo.setSelectedItem(entry.getName());
            } else {
                combo.setSelectedItem(selected);
            }
        }
    }
}
