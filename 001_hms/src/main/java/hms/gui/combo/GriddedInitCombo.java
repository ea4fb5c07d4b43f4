/*
 * Plain combo with two fixed entries, the localized texts for grid and for default initial values,
 * in that order; it has no getter of its own.
 */
package hms.gui.combo;

import hms.Messages;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * Combo box to let users select grid or default initial values for gridded TI
 * 
 *
 */
public class GriddedInitCombo extends JComboBox<String> {
	/**
	 * Constructor
	 */
	public GriddedInitCombo(){
		String[] options = {
				Messages.getString("Global_GriddedTI_InitialValues_Grid"),
				Messages.getString("Global_GriddedTI_InitialValues_Default")
		};
		this.setModel(new DefaultComboBoxModel<>(options));
	}
}
