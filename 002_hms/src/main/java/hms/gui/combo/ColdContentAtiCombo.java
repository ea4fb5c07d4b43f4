/*
 * Lists the display names of cold content ATI entries from the shared data store, sorted with the
 * name comparator. The items are filled before a ColdContentAtiListener is attached, and that
 * listener calls refreshItems again on each matching add, removal or rename. Call release to
 * detach it.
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
public class ColdContentAtiCombo extends JComboBox {
    private transient EntryListener entryListener;

    public ColdContentAtiCombo() {
        refreshItems();
        this.entryListener = new ColdContentAtiListener(this, ModelRegistry.getDataStore());
    }

    final void refreshItems() {
        List<DataEntry> items = ModelRegistry.getDataStore().getEntries(GridType.COLD_CONTENT_ATI);

        String[] arr = items.stream().map(DataEntry::getDisplayName).sorted(DataComparators.nameComparator()).toArray(String[]::new);

        // Replacing the model resets the selection to the first name.
        setModel(new DefaultComboBoxModel<>(arr));
    }

    public void release() {
        this.entryListener.release();
    }
}
