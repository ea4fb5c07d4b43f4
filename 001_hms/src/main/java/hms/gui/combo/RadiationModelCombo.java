/*
 * Shows each RadiationModel label other than UNDEFINED, with the first one preselected by the
 * model. getSelected recovers the chosen RadiationModel from the selected text through fromLabel.
 */
package hms.gui.combo;

import hms.gui.widget.SearchableComboBox;
import hms.model.met.radiation.RadiationModel;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;

public class RadiationModelCombo extends SearchableComboBox<String> {

    public RadiationModelCombo() {
        String [] items = Arrays
                .stream(RadiationModel.values())
                .filter(s -> !s.equals(RadiationModel.UNDEFINED))
                .map(RadiationModel::getLabel)
                .toArray(String[]::new);
        setModel(new DefaultComboBoxModel<>(items));
    }

    public RadiationModel getSelected() {
        return RadiationModel.fromLabel(getSelectedText());
    }
}
