/*
 * Offers the display names of every RadiationMethod except UNDEFINED, in declaration order, and
 * maps the selected text back to a RadiationMethod through fromDisplayName.
 */
package hms.gui.combo;

import hms.gui.widget.SearchableComboBox;
import hms.model.met.radiation.RadiationMethod;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;

public class RadiationMethodComboBox extends SearchableComboBox <String>{
    public RadiationMethodComboBox(){
        // UNDEFINED is filtered out so it is never a choice the user can pick.
        String [] radNames = Arrays.stream(RadiationMethod.values())
                .filter(type -> ! type.equals(RadiationMethod.UNDEFINED))
                .map(RadiationMethod::getDisplayName)
                .toArray(String[]::new);
        setModel(new DefaultComboBoxModel<>(radNames));
    }
    public RadiationMethod selectedRadiationMethod() {
        return RadiationMethod.fromDisplayName(selectedValue());
    }
}
