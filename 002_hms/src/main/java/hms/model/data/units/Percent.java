/*
 * Catalog built around Units.PERCENT, which serves as both base and alias. Because the HashSet
 * drops the second add of the same constant, it keeps a single member.
 */
package hms.model.data.units;

import hms.model.data.UnitCatalog;

import java.util.HashSet;
import java.util.Set;

import javax.measure.Unit;

import tech.units.indriya.unit.Units;

public class Percent implements UnitCatalog {

	private final Set units;
	
	public Percent() {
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
		return Units.PERCENT;
	}

	public Set createAliases() {
		Set<Unit> units = new HashSet();
		units.add(Units.PERCENT);
		return units;
	}
}
