/*
 * Rebuilds a ColdContentAtiCombo when a cold content ATI entry is added, removed or renamed, and
 * ignores entries of every other type. Each handler reads the selection before refreshItems,
 * because the new model selects its first item and would otherwise lose the user's choice.
 */
package hms.gui.combo;

import hms.model.data.DataEntry;
import hms.model.data.EntryListener;
import hms.model.data.GridType;
import hms.model.DataRegistry;

import hms.Messages;

/* package */ class ColdContentAtiListener extends EntryListener {
    final ColdContentAtiCombo combo;

    ColdContentAtiListener(ColdContentAtiCombo combo, DataRegistry registry) {
        super(registry);
        this.combo = combo;
    }

    @Override
    public void itemAdded(DataEntry entry) {
        if (entry.getContentType().equals(GridType.COLD_CONTENT_ATI)) {
            Object selected = combo.getSelectedItem();
            combo.refreshItems();
            // If the saved value is no longer in the uneditable list, setSelectedItem leaves the
            // first item selected.
            combo.setSelectedItem(selected);
        }
    }

    @Override
    public void itemRemoved(DataEntry entry) {
        if (entry.getContentType().equals(GridType.COLD_CONTENT_ATI)) {
            String selected = String.valueOf(combo.getSelectedItem());
            combo.refreshItems();
            // Only a selection equal to the removed entry's name is dropped; any other selection
            // is put back.
            if (selected.equals(entry.getName())) {
                combo.setSelectedItem(Messages.getString(""));
            } else {
                combo.setSelectedItem(selected);
            }
        }
    }

    @Override
    public void itemRenamed(String oldName, DataEntry entry) {
        if (entry.getContentType().equals(GridType.COLD_CONTENT_ATI)) {
            String selected = String.valueOf(combo.getSelectedItem());
            combo.refreshItems();
            // Example: with A selected and A renamed to B, the selection moves to B; with C
            // selected it stays on C.
            if (selected.equals(oldName)) {
                combo.setSelectedItem(entry.getName());
            } else {
                combo.setSelectedItem(selected);
            }
        }
    }
}
