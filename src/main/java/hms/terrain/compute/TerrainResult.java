package hms.terrain.compute;

/**
 * The value of a grid over one subbasin: the mean of the grid's valid cells whose centres lie in the
 * subbasin, keyed by the subbasin's name. NaN when no valid cell lies in it.
 */
public final class TerrainResult {

    private final String key;
    private final double value;

    TerrainResult(String key, double value) {
        this.key = key;
        this.value = value;
    }

    /** The subbasin's name. */
    public String getKey() {
        return key;
    }

    public double getValue() {
        return value;
    }
}
