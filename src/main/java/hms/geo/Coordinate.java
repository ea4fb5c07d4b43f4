package hms.geo;

/**
 * A latitude or longitude of a gage in decimal degrees; undefined until set. The owner is told
 * of each change.
 */
public class Coordinate {

    private final CoordinateOwner owner;

    private double degrees = Double.NaN;

    public Coordinate(CoordinateOwner owner) {
        this.owner = owner;
    }

    /** A copy of the given coordinate for another owner. */
    public Coordinate(CoordinateOwner owner, Coordinate source) {
        this.owner = owner;
        this.degrees = source.degrees;
    }

    public boolean isDefined() {
        return !Double.isNaN(degrees);
    }

    public double getDegrees() {
        return degrees;
    }

    public double getValue() {
        return degrees;
    }

    public void setDegrees(double value) {
        if (Double.compare(degrees, value) == 0) {
            return;
        }
        degrees = value;
        owner.notifyFlagChanged();
    }

    /** A value written as a whole number of degrees. */
    public void setValue(long value) {
        setDegrees(value);
    }
}
