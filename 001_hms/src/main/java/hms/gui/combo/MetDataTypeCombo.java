/*
 * Lists the label of every StormCharacteristic except UNDEFINED. getSelectedType converts the
 * selected text back with fromLabel, so each label must round-trip through that lookup.
 */
package hms.gui.combo;

import hms.gui.widget.SearchableComboBox;
import hms.model.met.frequency.StormCharacteristic;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;

/** Combo box containing list of storm definition options
 *
 */
public class MetDataTypeCombo extends SearchableComboBox<String> {

    public MetDataTypeCombo() {
        String [] items = Arrays
                .stream(StormCharacteristic.values())
                .filter(s -> !s.equals(StormCharacteristic.UNDEFINED))
                .map(StormCharacteristic::getLabel)
                .toArray(String[]::new);
        // The model is set directly instead of through setItems, and DefaultComboBoxModel makes
        // the first label the initial selection.
        setModel(new DefaultComboBoxModel<>(items));
    }

    public StormCharacteristic getSelectedType() {
        return StormCharacteristic.fromLabel(getSelectedText());
    }
}
