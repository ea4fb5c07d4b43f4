package hms.gui.combo;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

import hms.Messages;

/**
 * Combo box choosing between grids and default values as initial values
 *
 */
@SuppressWarnings("serial")
public class GriddedInitialValuesCombo extends JComboBox {
	public GriddedInitialValuesCombo() {
		// Index 0 chooses grids, index 1 default values.
		String[] options = new String[] { 
				Messages.getString("Global_GriddedTI_InitialValues_Grids"),
				Messages.getString("Global_GriddedTI_InitialValues_Defaults") };
		setModel(new DefaultComboBoxModel<String>(options));
	}
}
