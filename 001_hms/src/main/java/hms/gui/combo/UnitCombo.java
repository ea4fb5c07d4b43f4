/*
 * Shows the units that UnitSet allows for one GridType as sorted text. The selected text is mapped
 * back to a Unit by matching toString against the same set, falling back to the dimensionless
 * AbstractUnit.ONE.
 */
package hms.gui.combo;

import hms.gui.widget.SearchableComboBox;
import hms.model.data.GridType;
import hms.model.data.UnitSet;

import java.util.Set;
import java.util.stream.Collectors;

import javax.measure.Unit;

import tech.units.indriya.AbstractUnit;

/**
 * 
 * Combo box that lets users choose among unit types
 * 
 *
 */
public class UnitCombo extends SearchableComboBox<String> {
	private final UnitSet units;
	
	/**
	 * Creates a new combo
	 * @param type type of data unit
	 */
	public UnitCombo(GridType type) {
		this.units = UnitSet.forType(type);
		
		// Every "one" substring in a unit's text is replaced, so the dimensionless unit appears as
		// "--None--", which is also the starting selection.
		this.setItems(this.getUnits().stream()
				.map(Unit::toString)
				.map(each->each.replaceAll("one", "--None--"))
				.sorted()
				.collect(Collectors.toList()));
		
		this.setSelectedValue("--None--");
	}
	
	/**
	 * Gets the unit type options
	 * @return unit type options
	 */
	@SuppressWarnings("rawtypes")
	private Set<Unit<?>> getUnits(){
		return this.units.getUnits();
	}
	
	/**
	 * Gets the unit type of the selection
	 * @return unit type
	 */
	public Unit<?> getUnit(){
		String selected = this.getSelectedValue();
		// The "--None--" entry, a null selection or any text that matches no unit yields
		// AbstractUnit.ONE.
		return this.getUnits().stream()
				.filter(each->each.toString().equals(selected))
				.findFirst()
				.orElse(AbstractUnit.ONE);
	}

	/**
	 * Sets the units displayed by the combo
	 * @param unit units to display
	 */
	public void setUnit(Unit<?> unit) {
		this.setSelectedValue(unit.toString().replaceAll("one", "--None--"));
	}

}
