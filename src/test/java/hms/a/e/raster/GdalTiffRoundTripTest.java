/*
 * Writes a 4 by 3 float raster with a projected CRS and a no-data value to a GeoTIFF through
 * TiffWriter. It then reads the file back with RasterSource and checks the origin, cell sizes,
 * dimensions, CRS, no-data value and every value. After that it checks GdalDatasets.canOpen on the
 * written file and on a missing one. Last, it checks that a GeoTIFF made directly with GDAL, whose
 * band has no no-data value, still loads.
 */
package hms.a.e.raster;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.grid.FloatRaster;
import hms.grid.GridDefinition;
import hms.grid.MutableFloatRaster;
import hms.grid.extent.GdalDatasets;

import java.nio.file.Path;

import org.gdal.gdal.Dataset;
import org.gdal.gdal.gdal;
import org.gdal.gdalconst.gdalconst;
import org.gdal.osr.SpatialReference;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GdalTiffRoundTripTest {

    @Test
    void geoTiffKeepsValuesAndGeoreference(@TempDir Path dir) throws Exception {
        SpatialReference utm = new SpatialReference();
        utm.ImportFromEPSG(26915);
        GridDefinition grid = GridDefinition.builder().setOriginX(500000).setOriginY(4000000)
                .setDx(30).setDy(-30).setNx(4).setNy(3).setCrs(utm.ExportToWkt()).build();
        // 12 values for nx 4 times ny 3. The -9999 equals the raster's no-data value and is
        // expected back unchanged.
        float[] values = {1.5f, 2, 3, 4, 5, 6, -9999, 8, 9, 10, 11, 12.25f};
        MutableFloatRaster raster = MutableFloatRaster.create(grid, 1, -9999f);
        raster.setBand(values, 1);
        String path = dir.resolve("dem.tif").toString();

        // Closing the writer finishes the file before RasterSource opens it.
        try (TiffWriter writer = TiffWriter.create(path)) {
            writer.write(raster.toRaster());
        }

        try (RasterSource source = RasterSource.open(path)) {
            GridDefinition info = source.getInfo();
            assertEquals(500000, info.getOriginX());
            assertEquals(4000000, info.getOriginY());
            assertEquals(30, info.getDx());
            assertEquals(-30, info.getDy());
            assertEquals(4, info.getNx());
            assertEquals(3, info.getNy());
            // IsSame returns 1 when the read CRS matches the one written.
            assertEquals(1, new SpatialReference(info.getCrs()).IsSame(utm));
            assertEquals(-9999, source.noDataValue());
            FloatRaster back = source.toFloatGrid();
            assertArrayEquals(values, back.getBand(1));
        }
        assertTrue(GdalDatasets.canOpen(path));
        assertFalse(GdalDatasets.canOpen(dir.resolve("missing.tif").toString()));

        // a GeoTIFF whose band has no no-data value still loads
        String bare = dir.resolve("bare.tif").toString();
        Dataset created = gdal.GetDriverByName("GTiff").Create(bare, 4, 3, 1, gdalconst.GDT_Float32);
        created.SetGeoTransform(new double[] {500000, 30, 0, 4000000, 0, -30});
        // delete() releases the native dataset, so the file is written out before it is opened
        // again.
        created.delete();
        try (RasterSource source = RasterSource.open(bare)) {
            // 12 is the 4 by 3 cell count given to Create.
            assertEquals(12, source.toFloatGrid().getBand(1).length);
        }
    }
}
