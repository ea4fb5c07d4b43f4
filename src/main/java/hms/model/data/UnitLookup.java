package hms.model.data;

import javax.measure.Unit;

import hec.data.Units;

/** The unit a units name of a data record stands for ("CFS", "MM", "DEG C" ...). */
public final class UnitLookup {

    private UnitLookup() {
    }

    /** The unit of the name; null when the name is not known. */
    public static Unit<?> toUnit(String name) {
        return Units.getBestMatch(name);
    }
}
