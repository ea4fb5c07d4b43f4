/*
 * Catalog whose unit set starts empty and is never filled. getBaseUnit still reports ONE, but the
 * constructor does not add it to the set.
 */
package hms.model.data.units;

import hms.model.data.UnitCatalog;

import java.util.HashSet;
import java.util.Set;

import javax.measure.Unit;

import tech.units.indriya.AbstractUnit;

public class Empty implements UnitCatalog {

	private final Set units;

	public Empty() {
		this.units = new HashSet<Unit>();
	}
	@Override
	public Set getUnits() {
		return units;
	}

	@Override
	public Unit getBaseUnit() {
		return AbstractUnit.ONE;
	}

}
