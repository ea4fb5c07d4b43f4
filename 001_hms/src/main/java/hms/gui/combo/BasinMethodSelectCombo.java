/*
 * Lists every ClarkMethodType label in enum order, with the first one preselected. Unlike
 * BasinMethodListCombo, which offers the same items, it adds getSelected, which maps the selected
 * text back through fromLabel.
 */
package hms.gui.combo;

import hms.gui.widget.SearchableComboBox;
import hms.model.basin.clark.ClarkMethodType;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;

/** Combo box containing list of {@link ClarkMethodType} options
 *
 */
public class BasinMethodSelectCombo extends SearchableComboBox<String> {

    public BasinMethodSelectCombo() {
        String [] items = Arrays
                .stream(ClarkMethodType.values())
                .map(ClarkMethodType::getLabel)
                .toArray(String[]::new);
        setModel(new DefaultComboBoxModel<>(items));
    }

    public ClarkMethodType getSelected() {
        return ClarkMethodType.fromLabel(getSelectedText());
    }
}
