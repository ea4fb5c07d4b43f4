/*
 * Catalog of degree-day units, with Fahrenheit multiplied by day as the base and Celsius
 * multiplied by day as the only alias. The constructor stores both in one set, which getUnits
 * returns unchanged.
 */
package hms.model.data.units;

import hms.model.data.UnitCatalog;

import java.util.HashSet;
import java.util.Set;

import javax.measure.Unit;

import systems.uom.common.USCustomary;

import tech.units.indriya.unit.Units;

public class FahrenheitDay implements UnitCatalog {

	private final Set units;
	
	public FahrenheitDay() {
		Set units = new HashSet();
		units.add(this.getBaseUnit());
		units.addAll(this.createAliases());
		this.units = units;
	}
	
	@Override
	public Set getUnits() {
		return this.units;
	}
	
	@Override
	public Unit getBaseUnit() {
		return USCustomary.FAHRENHEIT.multiply(Units.DAY);
	}

	public Set createAliases() {
		Set<Unit> units = new HashSet();
		units.add(Units.CELSIUS.multiply(Units.DAY));
		return units;
	}
}
