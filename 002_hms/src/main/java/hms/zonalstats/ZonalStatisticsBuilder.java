package hms.zonalstats;

/**
 * Fields left unset stay 0.0 or null. build() performs no checks.
 */
public class ZonalStatisticsBuilder {

    String name;
    double min;
    double max;
    double mean;

    /**
     * @param name Unique name
     * @return This builder
     */
    public ZonalStatisticsBuilder setName(String name) {
        this.name = name;
        return this;
    }

    /**
     * @param min Minimum value
     * @return This builder
     */
    public ZonalStatisticsBuilder setMin(double min) {
        this.min = min;
        return this;
    }

    /**
     * @param max Maximum value
     * @return This builder
     */
    public ZonalStatisticsBuilder setMax(double max) {
        this.max = max;
        return this;
    }

    /**
     * @param mean Mean value
     * @return This builder
     */
    public ZonalStatisticsBuilder setMean(double mean) {
        this.mean = mean;
        return this;
    }

    /**
     * Each call creates a new ZonalStatistics from the current field values.
     */
    public ZonalStatistics build() {
        return new ZonalStatistics(this);
    }
}
