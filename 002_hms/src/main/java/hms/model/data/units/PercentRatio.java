/*
 * Catalog with the dimensionless ONE as base and percent as its alias. The constructor puts both
 * into one set, and getUnits returns that same set each time.
 */
package hms.model.data.units;

import hms.model.data.UnitCatalog;

import java.util.HashSet;
import java.util.Set;

import javax.measure.Unit;

import tech.units.indriya.AbstractUnit;
import tech.units.indriya.unit.Units;

public class PercentRatio implements UnitCatalog {

	private final Set units;
	
	public PercentRatio() {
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
		return AbstractUnit.ONE;
	}

	public Set createAliases() {
		Set<Unit> units = new HashSet();
		units.add(Units.PERCENT);
		return units;
	}
}
