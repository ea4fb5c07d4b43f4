/*
 * Length catalog with the US inch as base and the millimetre, MILLI applied to METRE, as alias.
 * The constructor collects the two into one set, which getUnits returns.
 */
package hms.model.data.units;

import hms.model.data.UnitCatalog;

import java.util.HashSet;
import java.util.Set;

import javax.measure.MetricPrefix;
import javax.measure.Unit;

import systems.uom.common.USCustomary;

import tech.units.indriya.unit.Units;

public class Inches implements UnitCatalog {

	private final Set units;
	
	public Inches() {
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
