package hms.model.data;

import javax.measure.Unit;
import javax.measure.spi.SystemOfUnits;

import hec.data.Units;

/**
 * The unit a units name of a data record stands for ("CFS", "MM", "DEG C" ...); made for a unit
 * system (of), the unit of a calculator field of the basin characteristics in that system.
 */
public final class UnitLookup {

    private final hms.gui.basintable.UnitLookup fields;

    private UnitLookup(SystemOfUnits units) {
        fields = hms.gui.basintable.UnitLookup.create(units);
    }

    /** The units of the calculator's fields in the unit system. */
    public static UnitLookup of(SystemOfUnits units) {
        return new UnitLookup(units);
    }

    /** The unit of a calculator field ("Longest Flowpath Length (KM)" ...). */
    public Unit<?> lookup(String field) {
        return fields.getUnit(field);
    }

    /** The unit of the name; null when the name is not known. */
    public static Unit<?> toUnit(String name) {
        return Units.getBestMatch(name);
    }
}
