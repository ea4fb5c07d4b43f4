package hms.model.data;

import hms.model.ModelComponent;
import hms.model.data.grid.DataItem;

/**
 * A listener on the grid data store that hears of the store's grids being added, removed or
 * renamed, each as its entry (as GridManager.getEntries lists it, an imported file grid too). Each
 * report goes to the hooks under all the names the listeners override (itemAdded, entryAdded,
 * onAdd, onItemAdded, and the same for removed and renamed); a listener overrides the set it uses
 * and the others do nothing.
 */
public class EntryListener extends DataListenerBase {

    public EntryListener(ModelComponent store) {
        super(store);
    }

    @Override
    public void onRecordAdded(DataItem item) {
        if (GridManager.entryOf(item) instanceof DataEntry entry) {
            itemAdded(entry);
            entryAdded(entry);
            onAdd(entry);
            onItemAdded(entry);
        }
    }

    @Override
    public void onRecordRemoved(DataItem item) {
        if (GridManager.entryOf(item) instanceof DataEntry entry) {
            itemRemoved(entry);
            entryRemoved(entry);
            onRemove(entry);
            onItemRemoved(entry);
        }
    }

    @Override
    public void onNameChanged(String oldName, DataItem item) {
        if (GridManager.entryOf(item) instanceof DataEntry entry) {
            itemRenamed(oldName, entry);
            entryRenamed(oldName, entry);
            onChange(oldName, entry);
            onItemChanged(oldName, entry);
        }
    }

    public void itemAdded(DataEntry entry) {
    }

    public void itemRemoved(DataEntry entry) {
    }

    public void itemRenamed(String oldName, DataEntry entry) {
    }

    public void entryAdded(DataEntry entry) {
    }

    public void entryRemoved(DataEntry entry) {
    }

    public void entryRenamed(String oldName, DataEntry entry) {
    }

    public void onAdd(DataEntry entry) {
    }

    public void onRemove(DataEntry entry) {
    }

    public void onChange(String oldName, DataEntry entry) {
    }

    public void onItemAdded(DataEntry entry) {
    }

    public void onItemRemoved(DataEntry entry) {
    }

    public void onItemChanged(String oldName, DataEntry entry) {
    }
}
