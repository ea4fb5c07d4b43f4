package hms.gui.combo;

import hms.gui.widget.SearchableComboBox;
import hms.model.data.DataGage;
import hms.model.data.GageType;
import hms.model.data.ModelRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * The chooser of a gage of one type: "--None--" followed by the names of the project's gages of
 * that type, sorted. No gage reads back as null, and a null or empty name selects "--None--".
 * The list is read again each time a gage is selected as the loaded one.
 */
@SuppressWarnings("serial")
public class GageListCombo extends SearchableComboBox<String> {

    private final GageType type;

    public GageListCombo(GageType type) {
        this.type = type;
        loadItems();
        super.setValue(NONE);
    }

    private void loadItems() {
        List<String> names = new ArrayList<>();
        for (DataGage gage : ModelRegistry.listSeries(type)) {
            names.add(gage.getName());
        }
        names.sort(String.CASE_INSENSITIVE_ORDER);
        names.add(0, NONE);
        setItems(names);
    }

    @Override
    public void setValue(Object name) {
        loadItems();
        super.setValue(name == null || name.toString().isEmpty() ? NONE : name);
    }

    /** The selected gage, or null for "--None--". */
    @Override
    public String getValue() {
        String name = super.getValue();
        return NONE.equals(name) ? null : name;
    }
}
