package hms.gui.combo;

import hms.gui.widget.SearchableComboBox;
import hms.model.basin.sediment.FireFactorType;

import java.util.List;

/** How the LA debris flow erosion gets its fire factor, chosen by name. */
@SuppressWarnings("serial")
public class FireFactorTypeComboBox extends SearchableComboBox<FireFactorType> {

    public FireFactorTypeComboBox() {
        setItems(List.of(FireFactorType.values()));
    }

    public void setSelectedType(FireFactorType type) {
        setValue(type);
    }

    /** The chosen way; null with none chosen. */
    public FireFactorType getSelectedType() {
        return (FireFactorType) getSelectedItem();
    }
}
