/*
 * Catalog holding only the hour. createAliases yields an empty set, so the set built in the
 * constructor ends with that single member, and getUnits returns it.
 */
package hms.model.data.units;

import hms.model.data.UnitCatalog;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.measure.Unit;

import tech.units.indriya.unit.Units;

public class Hour implements UnitCatalog {

	private final Set units;
	
	public Hour() {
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
		return Units.HOUR;
	}

	public Set createAliases() {
		return Collections.<Unit>emptySet();
	}
}
