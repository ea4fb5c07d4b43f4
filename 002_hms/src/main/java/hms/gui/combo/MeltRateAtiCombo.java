/*
 * Lists the display names of melt rate ATI entries from the shared data store, sorted with the
 * name comparator. The items are filled before a MeltRateAtiListener is attached, and that
 * listener calls refreshItems on each matching change. Call release to detach it.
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
public class MeltRateAtiCombo extends JComboBox {
    private transient EntryListener entryListener;

    public MeltRateAtiCombo() {
        refreshItems();
        this.entryListener = new MeltRateAtiListener(this, ModelRegistry.getDataStore());
    }

    final void refreshItems() {
        List<DataEntry> items = ModelRegistry.getDataStore().getEntries(GridType.MELT_RATE_ATI);

        String[] arr = items.stream().map(DataEntry::getDisplayName).sorted(DataComparators.nameComparator()).toArray(String[]::new);

        // Installing the model resets the selection to the first name.
        setModel(new DefaultComboBoxModel<>(arr));
    }

    public void release() {
        this.entryListener.release();
    }
}
