/*
 * Lists each SoilType except UNDEFINED by its internal string rather than a label. getSelected
 * decodes the selected text with fromInternalString, so display and lookup use the same form.
 */
package hms.gui.combo;

import hms.gui.widget.SearchableComboBox;
import hms.model.basin.types.SoilType;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;

public class SoilTypeCombo extends SearchableComboBox<String> {

    public SoilTypeCombo() {
        String [] items = Arrays
                .stream(SoilType.values())
                .filter(s -> !s.equals(SoilType.UNDEFINED))
                .map(SoilType::toInternalString)
                .toArray(String[]::new);
        setModel(new DefaultComboBoxModel<>(items));
    }

    public SoilType getSelected() {
        return SoilType.fromInternalString(getSelectedText());
    }

}
