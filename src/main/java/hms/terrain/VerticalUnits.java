/*
 * Pairs each of the two elevation units, feet and metres, with its javax.measure length unit,
 * which getUnit returns.
 */
package hms.terrain;

import javax.measure.Unit;
import javax.measure.quantity.Length;

import systems.uom.common.USCustomary;
import tech.units.indriya.unit.Units;

/**
 * Unit of a terrain's elevation values.
 */
public enum VerticalUnits {
    FEET(USCustomary.FOOT),
    METERS(Units.METRE);

    private final Unit<Length> unit;

    VerticalUnits(Unit<Length> unit) {
        this.unit = unit;
    }

    public Unit<Length> getUnit() {
        return unit;
    }
}
