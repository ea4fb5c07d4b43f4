/*
 * Plain list of every LagMethod label in enum order. It has no conversion back to LagMethod, so
 * callers read the selected label text.
 */
package hms.gui.combo;

import hms.gui.widget.SearchableComboBox;
import hms.model.basin.clark.LagMethod;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;

/** Combo box containing list of lag method options
 *
 */
public class BasinSpecCombo extends SearchableComboBox<String> {

    public BasinSpecCombo() {
        String [] items = Arrays
                .stream(LagMethod.values())
                .map(LagMethod::getLabel)
                .toArray(String[]::new);
        setModel(new DefaultComboBoxModel<>(items));
    }
}
