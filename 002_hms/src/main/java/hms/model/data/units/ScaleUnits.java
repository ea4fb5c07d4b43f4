/*
 * Catalog with the inch as base and the millimetre as alias, plus two static helpers that match a
 * given unit to a catalog entry by letters alone. Each helper builds a fresh catalog, converts its
 * units to strings and compares them case-insensitively with the input's stripped string.
 */
package hms.model.data.units;

import hms.model.data.UnitCatalog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.measure.IncommensurableException;
import javax.measure.MetricPrefix;
import javax.measure.Unit;
import javax.measure.UnitConverter;

import systems.uom.common.USCustomary;

import tech.units.indriya.format.SimpleUnitFormat;
import tech.units.indriya.unit.Units;

public class ScaleUnits implements UnitCatalog {
	
	private final Set units;
		
	public ScaleUnits() {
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
	
	public static Double factorOf(Unit unit) {
		UnitCatalog catalog = new ScaleUnits();
		List names = new ArrayList();
		for (Unit source : (Set<Unit>)catalog.getUnits()) {
			String name = source.toString();
			names.add(name);
		}
		String desired = unit.toString();
		// Strips digits, spaces and symbols, so only the letters of the unit's string form take
		// part in the match.
		desired = desired.replaceAll("[^A-Za-z]+", "");
		// Stays 0 if no name matches or if the conversion throws. A later match overwrites an
		// earlier one.
		Double factor = Double.valueOf(0);
		for (String item : (List<String>)names) {
			if (desired.equalsIgnoreCase(item)) {
				Unit base = SimpleUnitFormat.getInstance().parse(item);
				try {
					UnitConverter asIs = unit.getConverterToAny(base);
					// An identity converter means the input already is the catalog unit, which
					// gives factor 1. Otherwise the factor is the value of one base unit expressed
					// in the input unit.
					if (asIs.isIdentity()) {
						factor = Double.valueOf(1);
					} else {
						UnitConverter toBase = base.getConverterToAny(unit);
						factor = Double.valueOf(toBase.convert(1.0));
					}
				} catch (IncommensurableException e) {
					e.printStackTrace();
				}
			}
		}
		return factor;
	}
	
	public static Unit unitOf(Unit unit) {
		UnitCatalog catalog = new ScaleUnits();
		List names = new ArrayList();
		for (Unit source : (Set<Unit>)catalog.getUnits()) {
			String name = source.toString();
			names.add(name);
		}
		String desired = unit.toString();
		desired = desired.replaceAll("[^A-Za-z]+", "");
		// Falls back to the inch when no name matches; otherwise returns the parsed name of the
		// last match.
		Unit back = catalog.getBaseUnit();
		for (String item : (List<String>)names) {
			if (desired.equalsIgnoreCase(item)) {
				back = SimpleUnitFormat.getInstance().parse(item);
			}
		}
		return back;
	}
}
