package hms.a.e.raster;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import hec.heclib.grid.GriddedData;
import hec.heclib.grid.SpecifiedGridInfo;
import hms.grid.ByteRaster;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A grid record of a store read as a byte raster (DssRaster): no-data cells take the raster's
 * no-data value, and cells are clamped to 0 to 255 as a GeoTIFF's are.
 */
class DssRasterTest {

    @Test
    void byteGridKeepsNoDataAndClampsLargeValues(@TempDir Path dir) throws Exception {
        String store = dir.resolve("grids.dss").toString();
        String record = "/SHG/BASIN/FLOW DIRECTION///DIR/";
        GriddedData grid = new GriddedData();
        grid.setDSSFileName(store);
        grid.setPathname(record);
        SpecifiedGridInfo info = new SpecifiedGridInfo();
        info.setCellInfo(0, 40, 2, 2, 1f);
        // southern row first: 1, 200; northern row: 300, no-data
        grid.storeGriddedData(info, new float[] {1f, 200f, 300f, -Float.MAX_VALUE});
        grid.done();

        try (RasterSource source = RasterSource.open(store, record)) {
            ByteRaster bytes = source.toByteGrid();
            assertArrayEquals(new byte[] {(byte) 255, bytes.getNoDataValue(), 1, (byte) 200}, bytes.getBand(1));
        }
    }
}
