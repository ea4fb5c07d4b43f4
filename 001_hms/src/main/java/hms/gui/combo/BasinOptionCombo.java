/*
 * Shows every fall velocity method except UNSPECIFIED by display name, in enum declaration order.
 */
package hms.gui.combo;

import hms.gui.widget.SearchableComboBox;
import hms.model.basin.sediment.FallVelocityMethod;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Combo box which provides a list of fall velocity methods
 * 
 *
 */
public class BasinOptionCombo extends SearchableComboBox<String>{

	/**
	 * Creates a new combo
	 */
	public BasinOptionCombo() {
		this.setItems(this.optionNames());
	}
	
	/**
	 * Gets the available methods
	 * @return a list of option names 
	 */
	private List<String> optionNames() {
		// Read once at construction; no method here maps the selection back to a
		// FallVelocityMethod, so the selected value is the display name itself.
		return Arrays.stream(FallVelocityMethod.values())
				.filter(e -> !e.equals(FallVelocityMethod.UNSPECIFIED))
				.map(FallVelocityMethod::getDisplayName)
				.collect(Collectors.toList());
	}
	
}
