package app.reach;

import javax.measure.Unit;

import hms.Messages;

/**
 * Length of a subbasin's longest flowpath, in the unit it was built with. LongestFlowpath.getLength
 * returns one; the display name is looked up by the key LongestFlowpathLength.
 */
public class ElevationStats implements UnitValue {

    private final double value;
    private final Unit unit;

    private ElevationStats(double value, Unit unit) {
        this.value = value;
        this.unit = unit;
    }

    public static ElevationStats create(double value, Unit unit) {
        return new ElevationStats(value, unit);
    }

    public String getName() {
        return Messages.get("LongestFlowpathLength");
    }

    @Override
    public double getValue() {
        return value;
    }

    @Override
    public Unit getUnit() {
        return unit;
    }
}
