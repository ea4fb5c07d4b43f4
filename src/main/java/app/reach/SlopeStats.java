package app.reach;

import javax.measure.Unit;

import hms.Messages;

/**
 * Slope of a subbasin's longest flowpath, in the (dimensionless) unit it was built with.
 * LongestFlowpath.getSlope returns one; the display name is looked up by the key
 * LongestFlowpathSlope.
 */
public class SlopeStats implements UnitValue {

    private final double value;
    private final Unit unit;

    private SlopeStats(double value, Unit unit) {
        this.value = value;
        this.unit = unit;
    }

    public static SlopeStats create(double value, Unit unit) {
        return new SlopeStats(value, unit);
    }

    public String getName() {
        return Messages.get("LongestFlowpathSlope");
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
