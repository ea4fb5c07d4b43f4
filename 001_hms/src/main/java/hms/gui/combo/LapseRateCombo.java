/*
 * Lists every lapse rate type except UNDEFINED_LAPSE_RATE by display name and maps the selection
 * back with fromDisplayName.
 */
package hms.gui.combo;

import hms.gui.widget.SearchableComboBox;
import hms.model.met.temperature.LapseRateType;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;

/**
 * Combo box which lets users select an optional lapse rate type
 * 
 *
 */
public class LapseRateCombo extends SearchableComboBox<String>{

	/**
	 * Constructor
	 */
	public LapseRateCombo() {
		String[] values = Arrays.stream(LapseRateType.values())
				.filter(e -> !e.equals(LapseRateType.UNDEFINED_LAPSE_RATE))
				.map(LapseRateType::getDisplayName)
				.toArray(String[]::new);
		this.setModel(new DefaultComboBoxModel<>(values));
	}
	
	/** 
	 * Gets the selected optional lapse value
	 */
	public LapseRateType getLapseRate() {
		// When nothing is selected, String.valueOf passes the text "null" to fromDisplayName
		// instead of throwing.
		return LapseRateType.fromDisplayName(String.valueOf(this.getSelectedItem()));
	}
	
}
