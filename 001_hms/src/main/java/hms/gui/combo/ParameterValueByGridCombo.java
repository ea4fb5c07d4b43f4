/*
 * Offers the parameter-value-pattern records whose pattern element equals the project given at
 * construction, as sorted full names behind a --None-- entry. populateItems reads the data
 * catalog, rebuilds the items and selects --None--. onAdded rebuilds when a record of that type
 * arrives and then reselects the name chosen before. The project is final, so the filter never
 * changes after construction.
 */
package hms.gui.combo;

import hms.gui.GuiListener;
import hms.gui.widget.SearchableComboBox;
import hms.model.NamedElement;
import hms.model.data.DataCatalog;
import hms.model.data.DataComparators;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedData;
import hms.model.data.PairedDataEditor;
import hms.model.data.PairedDataType;
import hms.model.data.ParameterValuePatternData;

import java.util.List;
import java.util.stream.Collectors;

public class ParameterValueByGridCombo extends SearchableComboBox<String> implements GuiListener {

    private final DataCatalog manager;
    private final PairedDataEditor listener;
    private final NamedElement project;

    public ParameterValueByGridCombo(NamedElement p){
        manager = ModelRegistry.getDataCatalog();
        project = p;
        populateItems();
        // The listener is a PairedDataTable on the same catalog, created after the first fill;
        // refresh releases it.
        listener = new PairedDataTable(this, ModelRegistry.getDataCatalog());
    }

    @Override
    public void refresh() {
        listener.release();
    }

    private SearchableComboBox<String> populateItems() {
        // Create list
        List<String> options = manager
                .getRecords(PairedDataType.PARAMETER_VALUE_PATTERN)
                .stream()
                .filter(d -> {
                    // Every record of this type is cast to ParameterValuePatternData and matches
                    // only when its pattern element equals the project.
                    ParameterValuePatternData pattern = (ParameterValuePatternData) d;
                    return pattern.getPattern().getElement().equals(this.project);
                })
                .map(PairedData::getFullName)
                .sorted(DataComparators.nameComparator())
                .collect(Collectors.toList());

        // Add empty option
        options.add(0, "--None--");

        // Set list
        setItems(options);

        // Set selection to no option
        selectItem("--None--");
        return this;
    }

    void onAdded(PairedData nr) {
        if (nr.getType().equals(PairedDataType.PARAMETER_VALUE_PATTERN)) {
            // Save selected element
            String selected = getSelectedText();

            // Repopulate items
            SearchableComboBox<String> comboBox = populateItems();

            // Restore selected element
            comboBox.selectItem(selected);
        }
    }
}
