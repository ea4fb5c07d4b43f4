/*
 * Lists the display names of cold content entries from the shared data store, sorted with the name
 * comparator. The list is filled once, then a ColdContentListener is attached that calls
 * refreshItems on each matching change. Call release to stop those updates.
 */
package hms.gui.combo;

import hms.model.data.DataEntry;
import hms.model.data.EntryListener;
import hms.model.data.GridType;
import hms.model.data.ModelRegistry;
import hms.model.data.DataComparators;

import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

@SuppressWarnings("serial")
public class ColdContentCombo extends JComboBox {
    private transient EntryListener entryListener;

    public ColdContentCombo() {
        refreshItems();
        this.entryListener = new ColdContentListener(this, ModelRegistry.getDataStore());
    }

    final void refreshItems() {
        List<DataEntry> items = ModelRegistry.getDataStore().getEntries(GridType.COLD_CONTENT);

        String[] arr = items.stream().map(DataEntry::getDisplayName).sorted(DataComparators.nameComparator()).toArray(String[]::new);

        setModel(new DefaultComboBoxModel<>(arr));
    }

    public void release() {
        this.entryListener.release();
    }
}
