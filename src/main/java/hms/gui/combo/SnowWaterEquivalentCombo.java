/*
 * Lists the data store's snow water equivalent grids by sorted display name and keeps that list
 * current. A listener built in the constructor rebuilds the list on each add, remove or rename of
 * such a grid, then restores the selection. Call release when the combo is dropped.
 */
package hms.gui.combo;

import hms.model.DataRegistry;
import hms.model.data.DataComparators;
import hms.model.data.DataEntry;
import hms.model.data.EntryListener;
import hms.model.data.GridType;
import hms.model.data.ModelRegistry;

import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * Combo box for choosing a snow water equivalent grid; follows additions, removals and renames.
 */
@SuppressWarnings("serial")
public class SnowWaterEquivalentCombo extends JComboBox {
    private transient EntryListener entryListener;

    public SnowWaterEquivalentCombo() {
        refreshItems();
        this.entryListener = new SweListener(this, ModelRegistry.getDataStore());
    }

    /**
     * Swaps in a new model, which starts with its first name selected, so each handler reads the
     * selection before this call and sets it again after.
     */
    final void refreshItems() {
        List<DataEntry> items = ModelRegistry.getDataStore().getEntries(GridType.SNOW_WATER_EQUIVALENT);
        String[] arr = items.stream().map(DataEntry::getDisplayName).sorted(DataComparators.nameComparator()).toArray(String[]::new);
        setModel(new DefaultComboBoxModel<>(arr));
    }

    /** Releases the listener bound to the data store; call once the combo is discarded. */
    public void release() {
        this.entryListener.release();
    }

    private static class SweListener extends EntryListener {
        final SnowWaterEquivalentCombo combo;

        SweListener(SnowWaterEquivalentCombo combo, DataRegistry registry) {
            super(registry);
            this.combo = combo;
        }

        @Override
        public void itemAdded(DataEntry entry) {
            if (entry.getContentType().equals(GridType.SNOW_WATER_EQUIVALENT)) {
                // Re-selecting a name that is no longer listed is ignored, which leaves the first
                // name; a null selection is cleared again.
                Object selected = combo.getSelectedItem();
                combo.refreshItems();
                combo.setSelectedItem(selected);
            }
        }

        @Override
        public void itemRemoved(DataEntry entry) {
            if (entry.getContentType().equals(GridType.SNOW_WATER_EQUIVALENT)) {
                String selected = String.valueOf(combo.getSelectedItem());
                combo.refreshItems();
                // The removed grid was the selection, so the selection is cleared rather than left
                // on the first name.
                if (selected.equals(entry.getName())) {
                    combo.setSelectedIndex(-1);
                } else {
                    combo.setSelectedItem(selected);
                }
            }
        }

        @Override
        public void itemRenamed(String oldName, DataEntry entry) {
            if (entry.getContentType().equals(GridType.SNOW_WATER_EQUIVALENT)) {
                String selected = String.valueOf(combo.getSelectedItem());
                combo.refreshItems();
                // The renamed grid was the selection, so its new name is selected.
                if (selected.equals(oldName)) {
                    combo.setSelectedItem(entry.getName());
                } else {
                    combo.setSelectedItem(selected);
                }
            }
        }
    }
}
