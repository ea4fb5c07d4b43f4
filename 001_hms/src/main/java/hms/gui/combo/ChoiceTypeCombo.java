/*
 * Plain combo filled once with the toString text of every ChoiceType in declaration order; it does
 * not filter constants or map the selection back.
 */
package hms.gui.combo;

import hms.gui.ChoiceType;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * Combo box which lists the choice types
 * 
 *
 */
public class ChoiceTypeCombo extends JComboBox<String> {

	/**
	 * Constructor
	 */
	public ChoiceTypeCombo() {
		String[] values = Arrays.stream(ChoiceType.values())
				.map(ChoiceType::toString)
				.toArray(String[]::new);
		this.setModel(new DefaultComboBoxModel<>(values));
	}

}
