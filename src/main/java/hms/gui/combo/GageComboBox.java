package hms.gui.combo;

import hms.model.data.GageType;

/**
 * The gage selector of an element editor: the gages of one type as {@link GageListCombo} lists
 * them, selected and read by name; no gage reads back as null.
 */
@SuppressWarnings("serial")
public class GageComboBox extends GageListCombo {

    public GageComboBox(GageType type) {
        super(type);
    }

    /** Selects the named gage as the loaded one; a null or empty name selects none. */
    public void setSelectedName(String name) {
        setValue(name);
    }

    /** The selected gage, or null for none. */
    @Override
    public String getSelectedName() {
        return getValue();
    }
}
