/*
 * Lists every InitialMethod, with no constant filtered out, by its display string and maps the
 * selection back with fromDisplayString.
 */
package hms.gui.combo;

import hms.gui.widget.SearchableComboBox;
import hms.model.basin.greenampt.InitialMethod;

import java.util.Arrays;

/**
 * Combo box to let users select an optional basin option
 * 
 *
 */
public class OptionalCombo extends SearchableComboBox<String>{

	/**
	 * Constructor
	 */
	public OptionalCombo() {
		this.setItems(Arrays.stream(InitialMethod.values())
				.map(InitialMethod::getDisplayString)
				.toList());
		// Starts at the "--None--" text; because nothing is filtered, the list holds one entry per
		// constant.
		this.setSelectedValue("--None--");
	}
	
	/**
	 * Gets the selected option
	 * @return option
	 */
	public InitialMethod getOption() {
		return InitialMethod.fromDisplayString(this.getSelectedValue());
	}

}
