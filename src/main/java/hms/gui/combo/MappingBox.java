package hms.gui.combo;

import hms.gui.widget.SearchableComboBox;
import hms.model.data.grid.mapping.MappingType;

/**
 * Combo box of a roughness grid's value mapping: none or indexed.
 */
public class MappingBox extends SearchableComboBox<MappingType> {

    public MappingBox() {
        super(MappingType.values());
    }

    /** Selects the mapping as the loaded one, so the box is not modified. */
    public void setMappingType(MappingType type) {
        selectItem(type);
    }

    public MappingType getMappingType() {
        return (MappingType) getSelectedItem();
    }
}
