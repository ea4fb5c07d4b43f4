package hms.model.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.grid.FloatRaster;
import hms.grid.GridDefinition;

import org.junit.jupiter.api.Test;

/** A cached grid window over a raster: element values are cell means that skip no-data cells. */
class DataCachedGridTest {

    private static FloatRaster raster() {
        GridDefinition grid = GridDefinition.builder().setOriginX(0).setOriginY(0).setDx(10).setDy(10).setNx(2).setNy(2).setCrs("").build();
        return FloatRaster.builder().setGrid(grid).setBands(1).setNoData(-9999f).setData(new float[] {1f, -9999f, 3f, 5f}).build();
    }

    @Test
    void meanLeavesOutNoDataCells() {
        CachedGrid cached = CachedGrid.builder().raster(raster()).build();
        assertEquals(2.0, cached.getValue(new int[] {0, 1, 2}), 1e-9);
        assertEquals(3.0, cached.getValue(new int[] {0, 2, 3}), 1e-9);
    }

    @Test
    void noCellWithDataGivesNaN() {
        assertTrue(Double.isNaN(CachedGrid.builder().raster(raster()).build().getValue(new int[] {1})));
        assertTrue(Double.isNaN(CachedGrid.empty().getValue(new int[] {0})));
    }
}
