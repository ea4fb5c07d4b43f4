/*
 * Offers the parameter-value paired-data records whose source element equals a given project, as
 * sorted full names behind a --None-- entry. populateItems rebuilds the list from the data catalog
 * and resets the selection to --None--. The add and rename handlers call it and then reselect what
 * was chosen before, switching an old name to the renamed record's new name. setProject swaps the
 * project and rebuilds, which drops any earlier selection.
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
import hms.model.data.ParameterValueData;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

public class ParameterValueCombo extends SearchableComboBox<String> implements GuiListener {

    private final DataCatalog manager;
    private final PairedDataEditor listener;
    private NamedElement project;
    private final PairedDataType valueType;

    public ParameterValueCombo(NamedElement project){
        manager = ModelRegistry.getDataCatalog();
        this.project = project;
        this.valueType =PairedDataType.PARAMETER_VALUE;
        // The list is filled from the catalog before the DataListener is created with this combo
        // and the catalog.
        populateItems();
        listener = new DataListener(this, manager);
    }

    @Override
    public void refresh() {
        // Releasing goes through Optional, so a null listener is skipped rather than dereferenced.
        Optional.ofNullable(listener).ifPresent(PairedDataEditor::release);
    }

    private SearchableComboBox<String> populateItems() {
        // Create list
        List<String> options = manager
                .getRecords(valueType)
                .stream()
                .filter(this::isForGrid)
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
        if (nr.getType().equals(valueType)) {
            // Save selected element
            String selected = getSelectedText();

            // Repopulate items
            SearchableComboBox<String> comboBox = populateItems();

            // Restore selected element
            comboBox.selectItem(selected);
        }
    }

    final void onValueChanged(PairedData nr, String originalName) {
        if (nr.getType().equals(valueType)) {
            String currentName = getSelectedText();
            // Example: if A was selected and A is renamed to B, the rebuilt list is reselected on
            // B; any other selection is restored unchanged.
            if (Objects.equals(currentName, originalName)) {
                // This is the record that changed. Set to the new name.
                currentName = nr.getFullName();
            }
            populateItems().selectItem(currentName);
        }
    }

    private boolean isForGrid(PairedData pairedData) {
        // Records that are not ParameterValueData have no source to compare and are always left
        // out.
        if (!(pairedData instanceof ParameterValueData)) {
            return false;
        }
        ParameterValueData data = (ParameterValueData) pairedData;
        return data.getSource().getElement().equals(project);
    }

    public void setProject(NamedElement project) {
        this.project = project;
        populateItems();
    }
}
