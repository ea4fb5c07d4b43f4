/*
 * Plain list of every ClarkMethodType label in enum order, with the first label preselected by the
 * model. It has no method that turns the selection back into a ClarkMethodType.
 */
package hms.gui.combo;

import hms.gui.widget.SearchableComboBox;
import hms.model.basin.clark.ClarkMethodType;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;

/** Combo box containing list of {@link ClarkMethodType} options
 *
 */
public class BasinMethodListCombo extends SearchableComboBox<String> {

    public BasinMethodListCombo() {
        String [] items = Arrays
                .stream(ClarkMethodType.values())
                .map(ClarkMethodType::getLabel)
                .toArray(String[]::new);
        setModel(new DefaultComboBoxModel<>(items));
    }
}
