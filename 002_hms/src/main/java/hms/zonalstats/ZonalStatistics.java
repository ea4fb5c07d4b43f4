package hms.zonalstats;

/**
 * Summarizes zonal statistics from a raster data source.
 */
public class ZonalStatistics {

    /**
     * Immutable snapshot of one zone's result. Values are copied from the builder, so later
     * builder changes have no effect.
     */
    private final String name;
    private final double min;
    private final double max;
    private final double mean;

    ZonalStatistics(ZonalStatisticsBuilder builder) {
        this.name = builder.name;
        this.min = builder.min;
        this.max = builder.max;
        this.mean = builder.mean;
    }

    public static ZonalStatisticsBuilder builder() {
        return new ZonalStatisticsBuilder();
    }

    /**
     * @return Unique name
     */
    public String getName() {
        return name;
    }

    /**
     * @return mean average value within the geometry
     */
    public double getMean() {
        // NaN when no cell in the zone passed the filters.
        return mean;
    }
}
