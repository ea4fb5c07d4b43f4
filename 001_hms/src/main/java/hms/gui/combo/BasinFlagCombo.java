/*
 * Plain list of every TransformFlag label in enum order, with the first label selected at start
 * and no conversion back to a TransformFlag.
 */
package hms.gui.combo;

import hms.gui.widget.SearchableComboBox;
import hms.model.basin.transform.TransformFlag;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;

/** Combo box containing list of {@link TransformFlag} options
 *
 */
public class BasinFlagCombo extends SearchableComboBox<String> {

    public BasinFlagCombo() {
        String [] items = Arrays
                .stream(TransformFlag.values())
                .map(TransformFlag::getLabel)
                .toArray(String[]::new);
        setModel(new DefaultComboBoxModel<>(items));
    }
}
