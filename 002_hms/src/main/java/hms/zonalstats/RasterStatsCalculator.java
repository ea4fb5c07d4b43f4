/*
 * Computes min, max and mean of the source raster's first band over the cells a geometry covers.
 * The geometry is rasterized onto the source's own grid, so the mask and the band are read with
 * the same index.
 */
package hms.zonalstats;

import hms.grid.DoubleRaster;
import hms.grid.GridDefinition;
import hms.grid.codec.GeometryRasterizer;
import hms.grid.codec.GeometryRasterizerBuilder;

import org.locationtech.jts.geom.Geometry;

/**
 * Calculates statistics within a geometry from a raster data source.
 */
public class RasterStatsCalculator {

    private final String name;
    private final DoubleRaster source;
    private final Geometry geometry;

    RasterStatsCalculator(RasterStatsCalculatorBuilder raoBuilder) {
        this.name = raoBuilder.name;
        this.source = raoBuilder.source;
        this.geometry = raoBuilder.geometry;
    }

    public static RasterStatsCalculatorBuilder builder() {
        return new RasterStatsCalculatorBuilder();
    }

    public ZonalStatistics computeStatistics() {
        GridDefinition grid = this.source.getGrid();

        // Rasterize subbasin geometry into byte raster
        GeometryRasterizerBuilder grBuilder = GeometryRasterizer.newBuilder()
                .withGrid(grid).withGeometry(geometry)
                .withSrs(grid.getCrs());
        byte[] catchment = grBuilder.build().rasterize();

        // Calculate statistics on the raster,
        // but only consider valid cells within the catchment cells
        double[] data = source.getBand(1);
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        double sum = 0.0;
        int count = 0;
        for (int i = 0; i < data.length; i++) {
            double val = data[i];
            // Only calculate within catchment
            if (catchment[i] == 1 && !Double.isNaN(val) && Double.compare(val, -3.4028234663852886E38) != 0 && Double.compare(val, -9999.0) != 0) {
                sum += val;
                count++;
                max = Math.max(max, val);
                min = Math.min(min, val);
            }
        }

        // If no cell qualifies, count is 0 and the mean is NaN, while min stays Double.MAX_VALUE
        // and max stays -Double.MAX_VALUE. Example: values 2, 4 and 9 give sum 15, count 3, mean
        // 5.
        double mean = sum / count;

        return ZonalStatistics.builder()
                .setName(name)
                .setMean(mean)
                .setMin(min)
                .setMax(max)
                .build();
    }
}
