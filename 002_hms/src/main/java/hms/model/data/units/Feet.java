/*
 * Length catalog with the US foot as base and the metre as its single alias. The constructor
 * gathers both into one set, and getUnits returns that set on every call.
 */
package hms.model.data.units;

import hms.model.data.UnitCatalog;

import java.util.HashSet;
import java.util.Set;

import javax.measure.Unit;

import systems.uom.common.USCustomary;

import tech.units.indriya.unit.Units;

public class Feet implements UnitCatalog {

	private final Set units;
	
	public Feet() {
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
		return USCustomary.FOOT;
	}

	public Set createAliases() {
		Set<Unit> units = new HashSet();
		units.add(Units.METRE);
		return units;
	}
}
