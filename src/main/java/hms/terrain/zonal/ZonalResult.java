package hms.terrain.zonal;

/**
 * The result of zonal statistics for one feature: the feature's name and the mean of the grid's
 * valid cells in it (NaN when the feature covers no valid cell).
 */
public final class ZonalResult {

    private final String name;
    private final double value;

    public ZonalResult(String name, double value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public double getValue() {
        return value;
    }
}
