/*
 * Lists length unit display names, preselects kilometers or miles from the project's unit system,
 * and converts the chosen name back to a Length unit.
 */
package hms.gui.combo;

import hms.model.data.ModelRegistry;
import hms.model.data.grid.units.LengthUnit;

import java.util.Vector;

import javax.measure.Unit;
import javax.measure.quantity.Length;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * Selects a length unit
 *
 */
public class LengthUnitCombo extends JComboBox<String>{
	
	/**
	 * Constructor
	 */
	public LengthUnitCombo() {
		Vector units = LengthUnit.getDisplayNames();
		this.setModel(new DefaultComboBoxModel<>(units));
		// Runs after the model is set, because the default is chosen by its display name among the
		// loaded entries.
		this.selectDefault();
	}

	/**
	 * Selects the default length unit based on the unit system in use:
	 * kilometers for unit system 2, miles otherwise
	 */
	private void selectDefault(){
		LengthUnit defaultUnit = ModelRegistry.getProject().getUnitSystem() == 2
				?LengthUnit.KILOMETERS
				:LengthUnit.MILES;
		
		this.setSelectedItem(defaultUnit.getDisplayName());
	}
	
	/**
	 * Gets the selected unit
	 * @return selected unit
	 */
	public Unit<Length> getUnit(){
		// getSelectedItem returns null when nothing is selected, and calling toString on that
		// throws NullPointerException.
		return LengthUnit.fromDisplayName(this.getSelectedItem().toString()).getUnit();
	}

}
