package hms.gui.combo;

import hms.model.data.DataEntry;
import hms.model.data.EntryListener;
import hms.model.data.ContentType;
import hms.model.data.DataManager;
import hms.model.data.StringComparators;

import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

@SuppressWarnings("serial")
public class ColdContentAtiCombo extends JComboBox {
    private transient EntryListener entryListener;

    public ColdContentAtiCombo() {
        refreshItems();
        this.entryListener = new ColdContentAtiListener(this, DataManager.getDataStore());
    }

    final void refreshItems() {
        List<DataEntry> items = DataManager.getDataStore().getEntries(ContentType.COLD_CONTENT_ATI);

        // Display names of cold content ATI entries, sorted by the shared name comparator.
        String[] arr = items.stream().map(DataEntry::getDisplayName).sorted(StringComparators.nameComparator()).toArray(String[]::new);

        setModel(new DefaultComboBoxModel<>(arr));
    }

    /**
     * Releases the listener created in the constructor; call when the combo is discarded.
     */
    public void release() {
        this.entryListener.release();
    }
}
