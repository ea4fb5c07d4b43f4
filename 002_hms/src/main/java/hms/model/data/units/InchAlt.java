/*
 * Length catalog that pairs the US inch as base with the millimetre, formed by applying MILLI to
 * METRE, as alias. Both are placed in one set at construction, and getUnits returns it.
 */
package hms.model.data.units;

import hms.model.data.UnitCatalog;

import java.util.HashSet;
import java.util.Set;

import javax.measure.MetricPrefix;
import javax.measure.Unit;

import systems.uom.common.USCustomary;

import tech.units.indriya.unit.Units;

public class InchAlt implements UnitCatalog {

	private final Set units;
	
	public InchAlt() {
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
		return USCustomary.INCH;
	}

	public Set createAliases() {
		Set<Unit> units = new HashSet();
		units.add(MetricPrefix.MILLI(Units.METRE));
		return units;
	}
}
