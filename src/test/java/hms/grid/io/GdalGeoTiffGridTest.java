/*
 * Writes a 5 by 4 GeoTIFF in EPSG 5070 one cell index at a time, reopens it, and checks that
 * origin, cell size, dimensions, projection, no-data value and every cell come back, along with
 * the largest value.
 */
package hms.grid.io;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hms.terrain.raster.Grid;

import java.nio.file.Path;

import org.gdal.osr.SpatialReference;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GdalGeoTiffGridTest {

    @Test
    void cellsSetByIndexAreReadBackWithTheGrid(@TempDir Path dir) throws Exception {
        SpatialReference srs = new SpatialReference();
        srs.ImportFromEPSG(5070);
        Grid grid = Grid.builder().originX(-2000).originY(3000).cellWidth(2000).cellHeight(-2000)
                .columns(5).rows(4).projection(srs.ExportToWkt()).build();
        String path = dir.resolve("depth.tif").toString();

        // The writer is closed by its own try block before the reader opens the same path.
        try (GeoTiffGridWriter writer = GeoTiffGridWriter.builder().withPath(path)
                .withGridDefinition(grid).withNoDataValue(-3.4e38).build()) {
            // Cell i gets i * 0.5, so the 20 values run from 0 to 9.5 and each index has a
            // distinct value.
            for (int i = 0; i < 20; i++) {
                writer.setValue(i, i * 0.5f);
            }
        }

        try (GridReader reader = GridReader.open(path)) {
            Grid back = reader.getDefinition();
            assertEquals(-2000, back.getOriginX());
            assertEquals(3000, back.getOriginY());
            assertEquals(2000, back.getCellWidth());
            assertEquals(-2000, back.getCellHeight());
            assertEquals(5, back.getColumns());
            assertEquals(4, back.getRows());
            // IsSame returns 1 when the read projection describes the same system, whatever WKT
            // text the file stores.
            assertEquals(1, new SpatialReference(back.getProjection()).IsSame(srs));
            // A delta of 1e31 against 3.4e38 is a relative tolerance of about three in a hundred
            // million.
            assertEquals(-3.4e38, reader.getNoDataValue(), 1e31);
            for (int i = 0; i < 20; i++) {
                assertEquals(i * 0.5f, reader.valueAt(i));
            }
            // The largest written value is cell 19: 19 * 0.5 = 9.5.
            assertEquals(9.5, reader.getMaxValue2());
        }
    }
}
