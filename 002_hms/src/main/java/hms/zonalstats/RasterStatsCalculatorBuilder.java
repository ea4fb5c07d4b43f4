package hms.zonalstats;

import hms.grid.DoubleRaster;

import org.locationtech.jts.geom.Geometry;

/**
 * Collects the inputs for RasterStatsCalculator. build() checks nothing, so a null source fails in
 * computeStatistics().
 */
public class RasterStatsCalculatorBuilder {

    String name;
    DoubleRaster source;
    Geometry geometry;

    /**
     * @param name Unique name
     * @return This builder
     */
    public RasterStatsCalculatorBuilder setName(String name) {
        this.name = name;
        return this;
    }

    /**
     * @param source Raster data to calculate statistics from
     * @return This builder
     */
    public RasterStatsCalculatorBuilder setSource(DoubleRaster source) {
        this.source = source;
        return this;
    }

    /**
     * @param geometry Bounding polygon
     * @return This builder
     */
    public RasterStatsCalculatorBuilder setGeometry(Geometry geometry) {
        // Must be in the source grid's CRS, because it is rasterised with grid.getCrs().
        this.geometry = geometry;
        return this;
    }

    public RasterStatsCalculator build() {
        return new RasterStatsCalculator(this);
    }
}
