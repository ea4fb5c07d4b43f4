/*
 * Offers all BasinOptionType constants except UNDEFINED by display name and turns the chosen name
 * back into the enum with fromDisplayName, so the names and the lookup must agree.
 */
package hms.gui.combo;

import hms.gui.widget.SearchableComboBox;
import hms.model.basin.snow.BasinOptionType;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;

/**
 * Combo box which lets users select an optional input
 * parameter
 * 
 *
 */
public class BasinOptionTypeCombo extends SearchableComboBox<String>{

	/**
	 * Constructor
	 */
	public BasinOptionTypeCombo() {
		// The model is replaced with a fixed array, so the list is set once at construction.
		String[] values = Arrays.stream(BasinOptionType.values())
				.filter(e -> !e.equals(BasinOptionType.UNDEFINED))
				.map(BasinOptionType::getDisplayName)
				.toArray(String[]::new);
		this.setModel(new DefaultComboBoxModel<>(values));
	}
	
	
	/** 
	 * Gets the selected optional value
	 */
	public BasinOptionType getOption() {
		return BasinOptionType.fromDisplayName(this.getSelectedValue());
	}

}
