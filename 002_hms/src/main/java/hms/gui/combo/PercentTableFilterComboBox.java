/*
 * Searchable combo box listing the names of the percent-table records held by the registry's
 * paired data manager, sorted with the shared name comparator. The PercentTableListener built in
 * the constructor calls reloadPercentTables when percent tables are added, removed or renamed, and
 * restores the selection around each call.
 */
package hms.gui.combo;

import hms.gui.widget.SearchableComboBox;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedData;
import hms.model.data.PairedDataEditor;
import hms.model.data.PairedDataType;
import hms.model.data.DataComparators;

import javax.swing.DefaultComboBoxModel;

public class PercentTableFilterComboBox extends SearchableComboBox {

    private final transient PairedDataEditor percentTableListener;

    public PercentTableFilterComboBox() {
        // Loaded before the listener exists, so a model is in place before any event reaches it.
        reloadPercentTables();
        percentTableListener = new PercentTableListener(this, ModelRegistry.getPairedDataManager());
    }

    /**
     * Each call replaces the whole model; with no percent tables the list is empty and nothing is
     * selected.
     */
    final void reloadPercentTables() {
        String[] percentTableNames = ModelRegistry.getPairedDataManager().getRecords(PairedDataType.PERCENT_TABLE)
                .stream()
                .map(PairedData::getName).sorted(DataComparators.getNameComparator())
                .toArray(String[]::new);
        setModel(new DefaultComboBoxModel<>(percentTableNames));
    }
}
