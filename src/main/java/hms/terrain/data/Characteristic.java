package hms.terrain.data;

import app.reach.UnitValue;

import javax.measure.Unit;

/** One computed characteristic of a subbasin or reach: a value in its unit. */
public final class Characteristic implements UnitValue {

    private final UnitValue value;

    Characteristic(UnitValue value) {
        this.value = value;
    }

    @Override
    public double getValue() {
        return value.getValue();
    }

    @Override
    public Unit getUnit() {
        return value.getUnit();
    }

    /** The value in the given unit; NaN when the units are incommensurable. */
    public double convert(Unit to) {
        return convertTo(to);
    }
}
