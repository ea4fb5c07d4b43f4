/*
 * Offers exactly two choices, the display names of ModelVersion.SIMPLE_4 and AGU_20 in that order; any
 * other ModelVersion constants are left out.
 */
package hms.gui.combo;

import hms.gui.widget.SearchableComboBox;
import hms.model.basin.sediment.ModelVersion;

import java.util.List;

/**
 * Combo box to display the SIMPLE_4 and AGU_20 options
 * 
 *
 */
public class SimpleAguCombo extends SearchableComboBox<String> {
	
	/**
	 * Constructor
	 */
	public SimpleAguCombo() {
		this.setItems(this.aguNames());
	}
	
	/**
	 * Gets the displayable list of options
	 * @return options
	 */
	private List<String> aguNames(){
		return List.of(ModelVersion.SIMPLE_4.getDisplayName(),
				ModelVersion.AGU_20.getDisplayName());
	}
}
