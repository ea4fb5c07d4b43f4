/*
 * Lists every basin method except UNDEFINED by display name, and maps the chosen name back to a
 * BasinMethod through fromDisplayName, so the listed text and the enum are linked only by display
 * names.
 */
package hms.gui.combo;

import hms.gui.widget.SearchableComboBox;
import hms.model.basin.canopy.BasinMethod;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;

/**
 * Combo box which lets users select a basin method
 * 
 *
 */
public class MethodCombo extends SearchableComboBox<String>{

	/**
	 * Creates a new combo
	 */
	public MethodCombo(){
		String[] values = Arrays.stream(BasinMethod.values())
				.filter(e->!e.equals(BasinMethod.UNDEFINED))
				.map(BasinMethod::getDisplayName)
				.toArray(String[]::new);
		this.setModel(new DefaultComboBoxModel<>(values));
	}
	
	/**
	 * Gets the selected method
	 * @return method
	 */
	public BasinMethod getMethod(){
		return BasinMethod.fromDisplayName(this.getSelectedValue());
	}
}
