/*
 * Catalog of one unit, the dimensionless ONE. The constructor combines it with the empty alias
 * set, and getUnits returns the resulting set unchanged on every call.
 */
package hms.model.data.units;

import hms.model.data.UnitCatalog;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.measure.Unit;

import tech.units.indriya.AbstractUnit;

public class Identity implements UnitCatalog {

	private final Set units;
	
	public Identity() {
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
		return Collections.<Unit>emptySet();
	}
}
