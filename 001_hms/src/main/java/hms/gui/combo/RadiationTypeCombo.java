/*
 * Offers the radiation types, minus UNDEFINED, as display names and turns the selection back into
 * a RadiationType by display-name lookup; the shown names and the lookup must use the same text
 * for the round trip to hold.
 */
package hms.gui.combo;

import hms.gui.widget.SearchableComboBox;
import hms.model.met.radiation.RadiationType;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;

/**
 * 
 * Combo box which list the radiation types
 *
 */
public class RadiationTypeCombo extends SearchableComboBox<String>{

	/**
	 * Creates a new combo box
	 */
	public RadiationTypeCombo() {
		String[] values = Arrays.stream(RadiationType.values())
				.filter(e->!e.equals(RadiationType.UNDEFINED))
				.map(RadiationType::getDisplayName)
				.toArray(String[]::new);
		
		this.setModel(new DefaultComboBoxModel<>(values));
	}

	/**
	 * Gets the selected radiation type
	 * @return type
	 */
	public RadiationType getRadiationType() {
		return RadiationType.fromDisplayName(this.getSelectedValue());
	}

	
}
