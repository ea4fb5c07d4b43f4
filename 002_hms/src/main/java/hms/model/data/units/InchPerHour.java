/*
 * Rate catalog whose base is the inch divided by the hour and whose alias is the millimetre
 * divided by the hour. Both units are built when the constructor runs and kept in one set that
 * getUnits returns.
 */
package hms.model.data.units;

import hms.model.data.UnitCatalog;

import java.util.HashSet;
import java.util.Set;

import javax.measure.MetricPrefix;
import javax.measure.Unit;

import systems.uom.common.USCustomary;

import tech.units.indriya.unit.Units;

public class InchPerHour implements UnitCatalog {

	private final Set units;
	
	public InchPerHour() {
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
		return USCustomary.INCH.divide(Units.HOUR);
	}

	public Set createAliases() {
		Set<Unit> units = new HashSet();
		units.add(MetricPrefix.MILLI(Units.METRE).divide(Units.HOUR));
		return units;
	}
}
