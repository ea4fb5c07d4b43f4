/*
 * Lists the labels of every RadiationType except UNDEFINED in enum order, with the first one
 * selected. getSelected maps the selected text back to a RadiationType with fromLabel.
 */
package hms.gui.combo;

import hms.gui.widget.SearchableComboBox;
import hms.model.met.radiation.RadiationType;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;

public class RadiationTypeCombo2 extends SearchableComboBox<String> {

    public RadiationTypeCombo2() {
        String [] items = Arrays
                .stream(RadiationType.values())
                .filter(s -> !s.equals(RadiationType.UNDEFINED))
                .map(RadiationType::getLabel)
                .toArray(String[]::new);
        setModel(new DefaultComboBoxModel<>(items));
    }

    public RadiationType getSelected() {
        return RadiationType.fromLabel(getSelectedText());
    }

}
