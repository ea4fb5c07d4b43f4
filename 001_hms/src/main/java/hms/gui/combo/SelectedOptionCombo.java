/*
 * Lists every SelectedOption by display name, starting at the "--None--" text, and maps the
 * selection back through fromDisplayName.
 */
package hms.gui.combo;

import hms.gui.widget.SearchableComboBox;
import hms.model.basin.snow.SelectedOption;

import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * Combo box to let users select an option for methodology
 * 
 *
 */
public class SelectedOptionCombo extends SearchableComboBox<String> {

	/**
	 * Constructor
	 */
	public SelectedOptionCombo() {
		this.setItems(Arrays.stream(SelectedOption.values())
				.map(SelectedOption::getDisplayName)
				.collect(Collectors.toList()));
		this.setSelectedValue("--None--");
	}
	
	/**
	 * Gets the selected option
	 * @return option
	 */
	public SelectedOption getSelected() {
		// String.valueOf turns a null selection into the text "null" rather than throwing, and
		// fromDisplayName receives that text.
		return SelectedOption.fromDisplayName(String.valueOf(this.getSelectedItem()));
	}

}
