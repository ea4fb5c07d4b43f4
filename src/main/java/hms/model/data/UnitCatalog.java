package hms.model.data;

import java.util.Set;

import javax.measure.Unit;

/**
 * A family of units that a kind of data may be given in (the classes of hms.model.data.units):
 * the units accepted and the base unit the family is measured against.
 */
public interface UnitCatalog {
	/** The units this family accepts. */
	Set getUnits();

	/** The unit the family is measured against. */
	Unit getBaseUnit();

	/** The system (SI) unit of the base unit, which other units of the family convert to. */
	default Unit getSystemUnit() {
		return getBaseUnit().getSystemUnit();
	}
}
