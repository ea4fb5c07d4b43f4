/*
 * Plain Swing combo listing every land use except UNSPECIFIED, using each constant's toString text
 * rather than a display name, filled once at construction.
 */
package hms.gui.combo;

import hms.model.basin.sediment2.LandUse;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * Combo box to display the land use options
 * 
 *
 */
public class LandUseCombo extends JComboBox<String>{
	/**
	 * Constructor
	 */
	public LandUseCombo() {
		String[] values = Arrays.stream(LandUse.values())
				.filter(e -> !e.equals(LandUse.UNSPECIFIED))
				.map(LandUse::toString)
				.toArray(String[]::new);
		this.setModel(new DefaultComboBoxModel<>(values));
	}
}
