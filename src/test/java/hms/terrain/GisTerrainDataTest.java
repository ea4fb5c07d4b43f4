package hms.terrain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.a.e.raster.RasterSource;
import hms.a.e.raster.TiffWriter;
import hms.core.spatial.SpatialReferenceUtils;
import hms.grid.FloatRaster;
import hms.grid.GridDefinition;
import hms.model.GridListener;
import hms.model.ProgramSettings;
import hms.model.Project;
import hms.model.data.ModelRegistry;
import hms.terrain.grid.crs.ProjectionUtil;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.stream.IntStream;

import org.gdal.gdal.Dataset;
import org.gdal.gdal.TranslateOptions;
import org.gdal.gdal.gdal;
import org.gdal.osr.SpatialReference;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tech.units.indriya.unit.Units;

/**
 * Terrain preprocessing through TerrainData: a DEM GeoTIFF is imported,
 * its sinks filled, flow directions and accumulation computed and streams identified at a
 * threshold area, and the DEM reprojected to another UTM zone. The DEM is 20 by 20 cells of 30 m
 * whose valley runs south down column 10 and holds a pit at row 5. The terrain programs run
 * through mpiexec and must be on the PATH (stubs/bin).
 */
class GisTerrainDataTest {

    private static final int N = 20;

    private static float elevation(int row, int column) {
        return 100f + 2f * Math.abs(column - 10) + (N - 1 - row);
    }

    private static float[] read(String path) throws Exception {
        try (RasterSource source = RasterSource.open(path)) {
            return source.toFloatGrid().getBand(1);
        }
    }

    @Test
    void importedDemIsFilledRoutedAndGivesStreamsAboveTheThreshold(@TempDir Path dir) throws Exception {
        ModelRegistry.setModel(new GridListener(new ProgramSettings()));
        Project project = new Project("Terrain", "", dir.toString());
        ModelRegistry.initializeProject(project, "Terrain", new HashMap<>());
        SpatialReference utm = new SpatialReference();
        utm.ImportFromEPSG(32615);
        GridDefinition grid = GridDefinition.builder().setOriginX(500000).setOriginY(4000600)
                .setDx(30).setDy(-30).setNx(N).setNy(N).setCrs(utm.ExportToWkt()).build();
        float[] dem = new float[N * N];
        for (int i = 0; i < N * N; i++) {
            dem[i] = elevation(i / N, i % N);
        }
        dem[5 * N + 10] = 50f;
        String input = dir.resolve("valley.tif").toString();
        try (TiffWriter writer = TiffWriter.create(input)) {
            writer.write(FloatRaster.builder().setGrid(grid).setBands(1).setData(dem).setNoData(-9999f).build());
        }

        TerrainData terrain = new TerrainData("Valley");
        float[] filled;
        float[] direction;
        float[] accumulation;
        float[] streams;
        try {
            terrain.setDirectory(dir.resolve("terrain").toString());
            terrain.setMetric();
            terrain.importTerrain(input, true);
            String crs = terrain.getTerrainCrs();
            terrain.computeDepressionless(crs);
            terrain.computeFlowRouting(crs);
            // 45,100 m² over 900 m² cells: streams where 50 or more cells drain.
            terrain.setStreamThresholdValue(45100, Units.SQUARE_METRE);
            terrain.computeStreams(crs);

            filled = read(terrain.getSinkFillPath(crs));
            direction = read(terrain.getFlowDirectionPath(crs));
            accumulation = read(terrain.getFlowAccumulationPath(crs));
            streams = read(terrain.getStreamsPath(crs));
            // Reproject: asking for the terrain in the next UTM zone warps the DEM into a new day.
            SpatialReference zone16 = new SpatialReference();
            zone16.ImportFromEPSG(32616);
            String warped = terrain.getTerrainFileFor(zone16.ExportToWkt());
            assertTrue(SpatialReferenceUtils.isSameProjection(zone16.ExportToWkt(), ProjectionUtil.readProjection(warped)));
            // The warped DEM holds the imported elevations, the pit among them, resampled.
            float[] warpedDem = read(warped);
            assertTrue(IntStream.range(0, warpedDem.length)
                    .allMatch(i -> warpedDem[i] == -9999f || warpedDem[i] >= 50f && warpedDem[i] <= 139f));
            assertTrue(IntStream.range(0, warpedDem.length).anyMatch(i -> warpedDem[i] > 0f && warpedDem[i] < 100f));
        } finally {
            terrain.close();
            ModelRegistry.clearProject(project);
        }
        // The pit rises to its spill level, the cell below it; other cells keep their values.
        assertEquals(elevation(6, 10), filled[5 * N + 10]);
        assertEquals(elevation(12, 3), filled[12 * N + 3]);
        // The valley floor flows south (D8 code 7) down to the outlet on the south border, which
        // every cell drains to.
        for (int row = 0; row < N - 1; row++) {
            assertEquals(7f, direction[row * N + 10], "row " + row);
        }
        assertEquals(N * N, accumulation[(N - 1) * N + 10]);
        assertEquals(1f, accumulation[10]);
        // Stream cells carry their drainage area in km² (accumulation times 900 m²); others no-data.
        int streamCells = 0;
        for (int i = 0; i < N * N; i++) {
            if (accumulation[i] >= 50f) {
                assertEquals(accumulation[i] * 0.0009f, streams[i], 1e-6f, "cell " + i);
                streamCells++;
            } else {
                assertEquals(-9999f, streams[i], "cell " + i);
            }
        }
        assertTrue(streamCells > 0 && streamCells < N, "stream cells " + streamCells);
    }

    /**
     * An ASCII grid (60 by 60 cells of 30 m, a valley down column 30) is translated to GeoTIFF on
     * import, and the sink fill straight after reads every cell of it.
     */
    @Test
    void asciiGridImportIsFilledStraightAfter(@TempDir Path dir) throws Exception {
        ModelRegistry.setModel(new GridListener(new ProgramSettings()));
        Project project = new Project("Terrain", "", dir.toString());
        ModelRegistry.initializeProject(project, "Terrain", new HashMap<>());
        SpatialReference utm = new SpatialReference();
        utm.ImportFromEPSG(32615);
        int n = 60;
        GridDefinition grid = GridDefinition.builder().setOriginX(500000).setOriginY(4001800)
                .setDx(30).setDy(-30).setNx(n).setNy(n).setCrs(utm.ExportToWkt()).build();
        float[] dem = new float[n * n];
        for (int i = 0; i < n * n; i++) {
            dem[i] = 100f + 2f * Math.abs(i % n - 30) + (n - 1 - i / n);
        }
        String tiff = dir.resolve("valley.tif").toString();
        try (TiffWriter writer = TiffWriter.create(tiff)) {
            writer.write(FloatRaster.builder().setGrid(grid).setBands(1).setData(dem).setNoData(-9999f).build());
        }
        String ascii = dir.resolve("valley.asc").toString();
        Dataset source = gdal.Open(tiff);
        gdal.Translate(ascii, source, new TranslateOptions(new Vector<>(List.of("-of", "AAIGrid")))).delete();
        source.delete();

        TerrainData terrain = new TerrainData("Ascii");
        float[] filled;
        try {
            terrain.setDirectory(dir.resolve("terrain").toString());
            terrain.setMetric();
            terrain.importTerrain(ascii, true);
            String crs = terrain.getTerrainCrs();
            terrain.computeDepressionless(crs);
            filled = read(terrain.getSinkFillPath(crs));
        } finally {
            terrain.close();
            ModelRegistry.clearProject(project);
        }
        assertEquals(201f, filled[12 * n + 3]);
        assertEquals(100f, filled[(n - 1) * n + 30]);
    }
}
