package hms.model.data.grid.units;

import java.util.Vector;

import javax.measure.Unit;
import javax.measure.quantity.Length;

import hms.Messages;

import systems.uom.common.USCustomary;
import tech.units.indriya.unit.Units;

/** Units of length a user picks for distances of a grid (kilometers for SI, miles for English). */
public enum LengthUnit {
    KILOMETERS(Units.METRE.multiply(1000)),
    MILES(USCustomary.MILE);

    private final Unit<Length> unit;

    LengthUnit(Unit<Length> unit) {
        this.unit = unit;
    }

    public Unit<Length> getUnit() {
        return unit;
    }

    /** The name shown for the unit, looked up under "LengthUnit_" and the constant's name. */
    public String getDisplayName() {
        return Messages.getString("LengthUnit_" + name());
    }

    public static Vector<String> getDisplayNames() {
        Vector<String> names = new Vector<>();
        for (LengthUnit unit : values()) {
            names.add(unit.getDisplayName());
        }
        return names;
    }

    /** The unit shown under the name; null if no unit is. */
    public static LengthUnit fromDisplayName(String name) {
        for (LengthUnit unit : values()) {
            if (unit.getDisplayName().equals(name)) {
                return unit;
            }
        }
        return null;
    }
}
