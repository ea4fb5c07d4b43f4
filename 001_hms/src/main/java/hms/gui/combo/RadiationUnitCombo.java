/*
 * Offers every RadiationUnit label except UNDEFINED in declaration order, and the model selects
 * the first at start. getSelected turns the chosen text back into a unit with fromLabel.
 */
package hms.gui.combo;

import hms.gui.widget.SearchableComboBox;
import hms.model.met.radiation.RadiationUnit;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;

public class RadiationUnitCombo extends SearchableComboBox<String> {

    public RadiationUnitCombo() {
        String [] items = Arrays
                .stream(RadiationUnit.values())
                .filter(s -> !s.equals(RadiationUnit.UNDEFINED))
                .map(RadiationUnit::getLabel)
                .toArray(String[]::new);
        setModel(new DefaultComboBoxModel<>(items));
    }

    public RadiationUnit getSelected() {
        return RadiationUnit.fromLabel(getSelectedText());
    }

}
