/*
 * Plain combo listing every OptionType constant by its toString text in declaration order, with no
 * filtering and no mapping back to the enum.
 */
package hms.gui.combo;

import hms.gui.OptionType;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * Selects an option type
 * 
 *
 */
public class OptionTypeCombo extends JComboBox<String>{

	/**
	 * Creates a new combo box
	 */
	public OptionTypeCombo() {
		String[] values = Arrays.stream(OptionType.values())
				.map(OptionType::toString)
				.toArray(String[]::new);
		this.setModel(new DefaultComboBoxModel<>(values));
	}
}
