/*
 * Lists the labels of every RadiationMethod except UNDEFINED. getSelectedRadiation maps the
 * selected text back through fromLabel.
 */
package hms.gui.combo;

import hms.gui.widget.SearchableComboBox;
import hms.model.met.radiation.RadiationMethod;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;

public class RadiationCombo extends SearchableComboBox<String> {

    public RadiationCombo() {
        String [] items = Arrays
                .stream(RadiationMethod.values())
                .filter(s -> !s.equals(RadiationMethod.UNDEFINED))
                .map(RadiationMethod::getLabel)
                .toArray(String[]::new);
        // DefaultComboBoxModel selects the first label, so a new combo starts with a selection
        // whenever any label remains.
        setModel(new DefaultComboBoxModel<>(items));
    }

    public RadiationMethod getSelectedRadiation() {
        return RadiationMethod.fromLabel(getSelectedText());
    }

}
