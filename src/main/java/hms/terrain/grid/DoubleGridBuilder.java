package hms.terrain.grid;

import hms.grid.DoubleRaster;
import hms.terrain.raster.Grid;
import java.util.Arrays;

/**
 * Assembles a multi-band DoubleRaster on a Grid one band at a time; bands not set hold the no-data
 * value.
 */
public final class DoubleGridBuilder {

    private final Grid grid;
    private final int bandCount;
    private final double noData;
    private final double[] data;

    private DoubleGridBuilder(Grid grid, int bandCount, double noData) {
        this.grid = grid;
        this.bandCount = bandCount;
        this.noData = noData;
        this.data = new double[grid.getCellCount() * bandCount];
        Arrays.fill(data, noData);
    }

    public static DoubleGridBuilder create(Grid grid, int bandCount, float noData) {
        return new DoubleGridBuilder(grid, bandCount, (double) noData);
    }

    /** Copies values in as band bandNumber (1-based). */
    public DoubleGridBuilder setBand(double[] values, int bandNumber) {
        System.arraycopy(values, 0, data, (bandNumber - 1) * grid.getCellCount(), grid.getCellCount());
        return this;
    }

    public DoubleRaster build() {
        return DoubleRaster.builder()
                .setGrid(ByteGridBuilder.toDefinition(grid))
                .setBands(bandCount)
                .setData(data)
                .setNoData(noData)
                .build();
    }
}
