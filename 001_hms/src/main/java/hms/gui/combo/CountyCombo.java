/*
 * Lists Clark method types by display name with MARICOPA_COUNTY left out, and maps the selection
 * back with fromDisplayName.
 */
package hms.gui.combo;

import hms.gui.widget.SearchableComboBox;
import hms.model.basin.clark.ClarkMethodType;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;

/**
 * 
 * Lets users select a method type, excluding the Maricopa County type
 * 
 *
 */
public class CountyCombo extends SearchableComboBox<String>{

	/**
	 * Constructor
	 */
	public CountyCombo() {
		// The list is fixed at construction, so later selections only ever draw on these names.
		String[] values = Arrays.stream(ClarkMethodType.values())
				.filter(e -> !e.equals(ClarkMethodType.MARICOPA_COUNTY))
				.map(ClarkMethodType::getDisplayName)
				.toArray(String[]::new);
		this.setModel(new DefaultComboBoxModel<>(values));
	}
	
	/**
	 * Gets the selected method type
	 * @return option
	 */
	public ClarkMethodType getCounty() {
		return ClarkMethodType.fromDisplayName(this.getSelectedValue());
	}
}
