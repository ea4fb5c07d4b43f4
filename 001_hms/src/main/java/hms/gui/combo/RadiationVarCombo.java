/*
 * Lists the radiation variables except UNDEFINED by display name, once at construction, and maps
 * the selected name back through RadiationVariable.fromDisplayName, so the listed text and the
 * lookup must use the same names.
 */
package hms.gui.combo;

import hms.gui.widget.SearchableComboBox;
import hms.model.met.radiation.RadiationVariable;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;

/**
 * Combo box which lists out the defined variables for radiation
 * 
 *
 */
public class RadiationVarCombo extends SearchableComboBox<String>{
	
	/**
	 * Creates a new combo box
	 */
	public RadiationVarCombo() {
		String[] values = Arrays.stream(RadiationVariable.values())
				.filter(e -> !e.equals(RadiationVariable.UNDEFINED))
				.map(RadiationVariable::getDisplayName)
				.toArray(String[]::new);
		this.setModel(new DefaultComboBoxModel<>(values));
	}

	/**
	 * Gets the selected variable
	 * @return variable
	 */
	public RadiationVariable getVariable() {
		return RadiationVariable.fromDisplayName(this.getSelectedValue());
	}
}
