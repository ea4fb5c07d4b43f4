/*
 * Length catalog built on the US foot, with the metre as its one alias. Both go into a single set
 * at construction, and getUnits hands back that same set each time.
 */
package hms.model.data.units;

import hms.model.data.UnitCatalog;

import java.util.HashSet;
import java.util.Set;

import javax.measure.Unit;

import systems.uom.common.USCustomary;

import tech.units.indriya.unit.Units;

public class Foot implements UnitCatalog {

	private final Set units;
	
	public Foot() {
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
