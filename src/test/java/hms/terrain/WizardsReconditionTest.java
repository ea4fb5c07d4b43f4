/*
 * Writes a flat 9 by 9 DEM of 10 m cells at elevation 100 to GeoTIFF and a shapefile holding one
 * square polygon in the same coordinate system. It builds a one-layer ReconditionerLayer over the
 * shapefile and lets ElevationReconditioner read both files from disk and burn. The burned grid is
 * written to a second GeoTIFF and read back, so the checks also pass through the writer and the
 * reader.
 */
package hms.terrain;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hms.a.e.raster.RasterSource;
import hms.a.e.raster.TiffWriter;
import hms.attribute.store.AttributedGeometryBuilder;
import hms.attribute.store.GdalFileWriter;
import hms.attribute.store.StringKeyedValue;
import hms.core.spatial.ProjectionNames;
import hms.grid.FloatRaster;
import hms.grid.GridDefinition;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.GeometryFactory;

/**
 * The terrain reconditioning wizard's job: a burn layer from a shapefile, built as the wizard
 * builds it, lowers the DEM inside the feature and in its buffer ring, and the burned DEM written
 * to GeoTIFF reads back with the new elevations.
 */
class WizardsReconditionTest {

    /**
     * Cells are indexed row * N + column, rows counted from the north.
     */
    private static final int N = 9;

    @Test
    void shapefileFeatureIsBurnedIntoTheDem(@TempDir Path dir) throws Exception {
        String wkt = ProjectionNames.toWkt(5070);
        // Row r spans y from 90 - 10r down to 80 - 10r, and column c spans x from 10c to 10c + 10,
        // so cell (4, 4) is centred at (45, 45).
        GridDefinition grid = GridDefinition.builder().setOriginX(0).setOriginY(90)
                .setDx(10).setDy(-10).setNx(N).setNy(N).setCrs(wkt).build();
        float[] flat = new float[N * N];
        Arrays.fill(flat, 100);
        String dem = dir.resolve("dem.tif").toString();
        try (TiffWriter writer = TiffWriter.create(dem)) {
            writer.write(FloatRaster.builder().setGrid(grid).setBands(1).setData(flat)
                    .setNoData(-9999).build());
        }
        // A pond covering the centres of the middle cell only (x 40..50, y 40..50).
        String shapefile = dir.resolve("burn.shp").toString();
        GdalFileWriter.newBuilder().setFilePath(shapefile).setLayerName("burn").setSrsWkt(wkt)
                .setAttributedGeometries(List.of(new AttributedGeometryBuilder()
                        .addAttribute(StringKeyedValue.of("name", "pond"))
                        .setGeometry(new GeometryFactory().toGeometry(new Envelope(41, 49, 41, 49)))
                        .build()))
                .build().write();

        // As asserted below, the centre cell ends at 95 (100 less 4, then less 1) and its ring
        // neighbours at 98 (100 less half of 4).
        ReconditionerLayer burn = ReconditionerLayer.builder().withPath(shapefile).withCount(1)
                .withLowerBound(-4).withUpperBound(-1).build();
        FloatRaster burned = ElevationReconditioner.builder().withBasePath(dem)
                .withLayers(List.of(burn)).build().recondition();
        String out = dir.resolve("reconditioned.tif").toString();
        try (TiffWriter writer = TiffWriter.create(out)) {
            writer.write(burned);
        }

        try (RasterSource source = RasterSource.open(out)) {
            float[] values = source.toFloatGrid().getBand(1);
            // Neighbour (4, 3) is centred at x 35, 6 m from the polygon edge at x 41; cell (4, 2)
            // at x 25 is 16 m away and stays at 100.
            assertEquals(95, values[4 * N + 4]);
            assertEquals(98, values[4 * N + 3]);
            assertEquals(98, values[3 * N + 4]);
            assertEquals(100, values[4 * N + 2]);
            assertEquals(100, values[0]);
        }
    }
}
