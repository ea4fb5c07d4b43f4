package hms.terrain.grid;

import hms.grid.ByteRaster;
import hms.grid.GridDefinition;
import hms.terrain.raster.Grid;
import java.util.Arrays;

/**
 * Assembles a multi-band ByteRaster on a Grid one band at a time; bands not set hold the no-data
 * value.
 */
public final class ByteGridBuilder {

    private final Grid grid;
    private final int bandCount;
    private final byte noData;
    private final byte[] data;

    private ByteGridBuilder(Grid grid, int bandCount, byte noData) {
        this.grid = grid;
        this.bandCount = bandCount;
        this.noData = noData;
        this.data = new byte[grid.getCellCount() * bandCount];
        Arrays.fill(data, noData);
    }

    public static ByteGridBuilder create(Grid grid, int bandCount, byte noData) {
        return new ByteGridBuilder(grid, bandCount, noData);
    }

    /** Copies values in as band bandNumber (1-based). */
    public ByteGridBuilder setBand(byte[] values, int bandNumber) {
        System.arraycopy(values, 0, data, (bandNumber - 1) * grid.getCellCount(), grid.getCellCount());
        return this;
    }

    public ByteRaster build() {
        return ByteRaster.builder()
                .setGrid(toDefinition(grid))
                .setBands(bandCount)
                .setData(data)
                .setNoData(noData)
                .build();
    }

    static GridDefinition toDefinition(Grid grid) {
        return grid.toDefinition();
    }
}
