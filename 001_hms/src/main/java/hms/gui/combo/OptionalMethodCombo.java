/*
 * Lists capillarity methods, minus UNDEFINED, by display name and converts the selection back
 * through CapillarityMethod.fromDisplayName.
 */
package hms.gui.combo;

import hms.gui.widget.SearchableComboBox;
import hms.model.basin.greenampt.CapillarityMethod;

import java.util.Arrays;

/**
 * Combo box for choosing option methods
 * 
 *
 */
public class OptionalMethodCombo extends SearchableComboBox<String>{
	/**
	 * Creates a new combo
	 */
	public OptionalMethodCombo() {
		this.setItems(Arrays.stream(CapillarityMethod.values())
				.filter(e -> !e.equals(CapillarityMethod.UNDEFINED))
				.map(CapillarityMethod::getDisplayName)
				.toList());
		// Starts the selection at the "--None--" text; getMethod passes whatever is selected
		// straight to fromDisplayName.
		this.setSelectedValue("--None--");
	}
	
	/**
	 * Gets the selected method
	 * @return method
	 */
	public CapillarityMethod getMethod() {
		return CapillarityMethod.fromDisplayName(this.getSelectedValue());
	}
}
