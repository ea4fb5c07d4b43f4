/*
 * Offers the display names of every RadiationModel except UNDEFINED, in declaration order, and
 * maps the selected text back through fromDisplayName.
 */
package hms.gui.combo;

import hms.gui.widget.SearchableComboBox;
import hms.model.met.radiation.RadiationModel;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;

public class RadiationModelComboBox extends SearchableComboBox <String> {

    public RadiationModelComboBox(){
        // UNDEFINED is filtered out so it is never a choice the user can pick.
        String [] radNames = Arrays.stream(RadiationModel.values())
                .filter(type -> ! type.equals(RadiationModel.UNDEFINED))
                .map(RadiationModel::getDisplayName)
                .toArray(String[]::new);
        setModel(new DefaultComboBoxModel<>(radNames));
    }

    public RadiationModel selectedRadiationModel() {
        return RadiationModel.fromDisplayName(selectedValue());
    }
}
