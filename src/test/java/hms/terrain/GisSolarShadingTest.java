package hms.terrain;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hms.a.e.raster.RasterSource;
import hms.a.e.raster.TiffWriter;
import hms.grid.FloatRaster;
import hms.grid.GridDefinition;
import hms.model.GridListener;
import hms.model.ProgramSettings;
import hms.model.data.ModelRegistry;

import java.nio.file.Path;
import java.util.List;

import org.gdal.osr.SpatialReference;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Hourly solar shading of one day as the shading task runs ScenarioRunner:
 * a flat plain crossed north to south by a high wall, centred on 30 N. The wall shades the plain
 * west of it in the morning and east of it in the evening; at noon nothing is shaded.
 */
class GisSolarShadingTest {

    private static final int N = 21;

    @Test
    void wallShadesTheWestInTheMorningAndTheEastInTheEvening(@TempDir Path dir) throws Exception {
        SpatialReference wgs84 = new SpatialReference();
        wgs84.ImportFromEPSG(4326);
        // Cells of one unit, elevations in the same unit; the centre is 100 W, 30 N.
        GridDefinition grid = GridDefinition.builder().setOriginX(-110.5).setOriginY(40.5)
                .setDx(1).setDy(-1).setNx(N).setNy(N).setCrs(wgs84.ExportToWkt()).build();
        float[] elevation = new float[N * N];
        for (int i = 0; i < N * N; i++) {
            elevation[i] = i % N == 10 ? 30 : 1;
        }
        FloatRaster terrain = FloatRaster.builder().setGrid(grid).setBands(1).setData(elevation)
                .setNoData(-9999f).build();
        String output = dir.resolve("shade172.tif").toString();

        ScenarioRunner.builder().withTerrain(terrain).withForcing(() -> 1.0).withJulianDay(172)
                .withOutputPath(output).build().run();

        try (RasterSource source = RasterSource.open(output)) {
            FloatRaster shade = source.toFloatGrid();
            // 21 June at 30 N: sunrise in hour 5, sunset in hour 19, one band per hour.
            assertEquals(15, shade.getBands());
            int west = 10 * N + 5;
            int east = 10 * N + 15;
            // Hour 5: the sun is still below the horizon, so every cell is dark.
            assertEquals(0, shade.getBand(1)[east]);
            // Hour 6, sun in the east-northeast: the plain west of the wall lies in its shadow.
            assertEquals(0, shade.getBand(2)[west]);
            assertEquals(10000, shade.getBand(2)[east]);
            // Noon: the sun stands high in the south and lights every cell.
            for (float value : shade.getBand(8)) {
                assertEquals(10000, value);
            }
            // Hour 18, sun in the west-northwest: now the east side is shaded.
            assertEquals(10000, shade.getBand(14)[west]);
            assertEquals(0, shade.getBand(14)[east]);
        }
    }

    /**
     * The shading job as the program runs it (TerrainData.computeSolarShading) on a 60 by 60 DEM
     * of 30 m cells in UTM zone 15 (centre near 36 N), sloping gently south: on 21 June the bands
     * run from 04:00 to 20:00; at 04:00 the sun is still down and at noon every cell is lit.
     */
    @Test
    void utmTerrainIsDarkBeforeSunriseAndLitAtNoon(@TempDir Path dir) throws Exception {
        ModelRegistry.setModel(new GridListener(new ProgramSettings()));
        int n = 60;
        SpatialReference utm = new SpatialReference();
        utm.ImportFromEPSG(32615);
        GridDefinition grid = GridDefinition.builder().setOriginX(500000).setOriginY(4001800)
                .setDx(30).setDy(-30).setNx(n).setNy(n).setCrs(utm.ExportToWkt()).build();
        float[] dem = new float[n * n];
        for (int i = 0; i < n * n; i++) {
            dem[i] = 100f + (n - 1 - i / n);
        }
        String input = dir.resolve("hill.tif").toString();
        try (TiffWriter writer = TiffWriter.create(input)) {
            writer.write(FloatRaster.builder().setGrid(grid).setBands(1).setData(dem).setNoData(-9999f).build());
        }
        TerrainData terrain = new TerrainData("Hill");
        terrain.setDirectory(dir.resolve("terrain").toString());
        terrain.setMetric();
        terrain.importTerrain(input, true);
        terrain.computeSolarShading(List.of(172), null);

        try (RasterSource source = RasterSource.open(terrain.getShadingFilePath(172))) {
            FloatRaster shade = source.toFloatGrid();
            assertEquals(17, shade.getBands());
            assertEquals(0, shade.getBand(1)[30 * n + 30]);
            for (float value : shade.getBand(9)) {
                assertEquals(10000, value);
            }
        } finally {
            terrain.close();
        }
    }
}
