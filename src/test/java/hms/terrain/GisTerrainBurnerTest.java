package hms.terrain;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hms.core.spatial.ProjectionNames;
import hms.grid.FloatRaster;
import hms.grid.GridDefinition;

import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;

/**
 * A stream burned into a flat DEM, as the terrain reconditioning burns each layer: one buffer
 * ring and the line itself share the total depth, the line takes the final depth on top, and
 * cells outside the DEM stay no-data in the result.
 */
class GisTerrainBurnerTest {

    private static final int N = 9;

    @Test
    void streamIsBurnedInRingsAndNoDataStaysNoData() {
        String shg = ProjectionNames.toWkt(5070);
        // 9 by 9 cells of 10 m, elevation 100; column 0 lies outside the DEM.
        GridDefinition grid = GridDefinition.builder().setOriginX(0).setOriginY(90)
                .setDx(10).setDy(-10).setNx(N).setNy(N).setCrs(shg).build();
        float[] dem = new float[N * N];
        for (int i = 0; i < N * N; i++) {
            dem[i] = i % N == 0 ? -9999 : 100;
        }
        FloatRaster terrain = FloatRaster.builder().setGrid(grid).setBands(1).setData(dem)
                .setNoData(-9999).build();
        byte[] mask = new byte[N * N];
        Arrays.fill(mask, (byte) 1);
        // The stream runs east through row 4, 2 m north of its cell centres (y = 47), so the 10 m
        // ring holds the centres of row 3 (8 m away) but not those of row 5 (12 m away).
        var stream = new GeometryFactory().createLineString(new Coordinate[] {
            new Coordinate(15, 47), new Coordinate(85, 47)});

        FloatRaster burned = TerrainBurner.builder().withTerrain(terrain).withMask(mask)
                .withNoDataValue(-9999).withGeometry(stream).withBufferSteps(1)
                .withTotalDepth(-4).withFinalDepth(-1).build().burn();

        float[] values = burned.getBand(1);
        // Line cells: ring share -2, inside share -2, final depth -1.
        assertEquals(95, values[4 * N + 4]);
        assertEquals(95, values[4 * N + 8]);
        // Ring only.
        assertEquals(98, values[3 * N + 4]);
        assertEquals(100, values[5 * N + 4]);
        assertEquals(100, values[1 * N + 4]);
        // Outside the DEM nothing is burned, and the result still marks those cells as no-data.
        assertEquals(-9999, values[4 * N]);
        assertEquals(-9999, burned.getNoDataValue());
    }

    /** The ring of a line along cell centres takes the cells one cell beyond both of its ends and beside it. */
    @Test
    void ringReachesOneCellBeyondBothEnds() {
        GridDefinition grid = GridDefinition.builder().setOriginX(0).setOriginY(90)
                .setDx(10).setDy(-10).setNx(N).setNy(N).setCrs(ProjectionNames.toWkt(5070)).build();
        float[] dem = new float[N * N];
        Arrays.fill(dem, 100);
        byte[] mask = new byte[N * N];
        Arrays.fill(mask, (byte) 1);
        // Column 4's centres from row 1 down to row 6.
        var line = new GeometryFactory().createLineString(new Coordinate[] {new Coordinate(45, 75), new Coordinate(45, 25)});
        float[] values = TerrainBurner.builder().withTerrain(FloatRaster.builder().setGrid(grid).setBands(1).setData(dem)
                .setNoData(-9999).build()).withMask(mask).withNoDataValue(-9999).withGeometry(line).withBufferSteps(1)
                .withTotalDepth(-4).withFinalDepth(-1).build().burn().getBand(1);
        assertEquals(98, values[4]);
        assertEquals(98, values[7 * N + 4]);
        assertEquals(98, values[3 * N + 3]);
        assertEquals(98, values[3 * N + 5]);
        assertEquals(100, values[3]);
    }
}
