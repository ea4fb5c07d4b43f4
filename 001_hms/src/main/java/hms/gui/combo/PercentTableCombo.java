/*
 * Lists every percent-table record in the data catalog by full name, sorted, behind a --None--
 * entry. A PercentTableListener keeps the list current. The constructor fills the items and
 * selects --None-- before it creates the listener.
 */
package hms.gui.combo;

import hms.gui.GuiListener;
import hms.gui.widget.SearchableComboBox;
import hms.model.data.DataComparators;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedData;
import hms.model.data.PairedDataEditor;
import hms.model.data.PairedDataType;

import java.util.List;
import java.util.stream.Collectors;

public class PercentTableCombo extends SearchableComboBox<String> implements GuiListener {

    /**
     * Transient, so the listener is not part of the combo's serialized state.
     */
    private final transient PairedDataEditor listener;

    /** Combo box containing list of available percent tables */
    public PercentTableCombo() {
        // Load manager items
        populateItems();

        // Default selection
        selectItem("--None--");

        // Add listener
        listener = new PercentTableListener(this, ModelRegistry.getDataCatalog());
    }

    /**
     * Package-private so the listener can rebuild the items. It sets no selection and leaves that
     * to the caller.
     */
    final void populateItems() {
        // Load records of type
        List<String> records = ModelRegistry
                .getDataCatalog()
                .getRecords(PairedDataType.PERCENT_TABLE)
                .stream()
                .map(PairedData::getFullName)
                .sorted(DataComparators.nameComparator())
                .collect(Collectors.toList());
        records.add(0,"--None--");

        // Add to combo box
        setItems(records);
    }

    @Override
    public void refresh() {
        listener.release();
    }
}
