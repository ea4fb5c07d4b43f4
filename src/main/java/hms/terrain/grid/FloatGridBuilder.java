package hms.terrain.grid;

import hms.grid.FloatRaster;
import hms.terrain.raster.Grid;
import java.util.Arrays;

/**
 * Assembles a multi-band FloatRaster on a Grid one band at a time; bands not set hold the no-data
 * value.
 */
public final class FloatGridBuilder {

    private final Grid grid;
    private final int bandCount;
    private final float noData;
    private final float[] data;

    private FloatGridBuilder(Grid grid, int bandCount, float noData) {
        this.grid = grid;
        this.bandCount = bandCount;
        this.noData = noData;
        this.data = new float[grid.getCellCount() * bandCount];
        Arrays.fill(data, noData);
    }

    public static FloatGridBuilder create(Grid grid, int bandCount, float noData) {
        return new FloatGridBuilder(grid, bandCount, noData);
    }

    /** Copies values in as band bandNumber (1-based). */
    public FloatGridBuilder setBand(float[] values, int bandNumber) {
        System.arraycopy(values, 0, data, (bandNumber - 1) * grid.getCellCount(), grid.getCellCount());
        return this;
    }

    public FloatRaster build() {
        return FloatRaster.builder()
                .setGrid(ByteGridBuilder.toDefinition(grid))
                .setBands(bandCount)
                .setData(data)
                .setNoData(noData)
                .build();
    }
}
