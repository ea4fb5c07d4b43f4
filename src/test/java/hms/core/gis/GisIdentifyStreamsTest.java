package hms.core.gis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.a.e.raster.TiffWriter;
import hms.grid.FloatRaster;
import hms.grid.GridDefinition;
import hms.model.GridListener;
import hms.model.ProgramSettings;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.data.ModelRegistry;
import hms.terrain.TerrainData;

import java.nio.file.Path;
import java.util.HashMap;

import org.gdal.osr.SpatialReference;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * GIS > Identify Streams: IdentifyStreamsTask names the basin to its processor by the basin's
 * folder only, so the streams must be found on the terrain of the project's basin of that folder.
 * The DEM slopes 1 m a row to the south and 2 m a column towards column 5 (10 by 10 cells of 30 m).
 * The terrain programs run through mpiexec and must be on the PATH (stubs/bin).
 */
class GisIdentifyStreamsTest {

    @Test
    void streamsAreIdentifiedOnTheBasinOfTheFolder(@TempDir Path dir) throws Exception {
        ModelRegistry.setModel(new GridListener(new ProgramSettings()));
        Project project = new Project("QaGis", "", dir.toString());
        ModelRegistry.initializeProject(project, "QaGis", new HashMap<>());
        ModelRegistry.initializeStores("QaGis", new HashMap<>());
        try {
            SpatialReference utm = new SpatialReference();
            utm.ImportFromEPSG(32615);
            GridDefinition grid = GridDefinition.builder().setOriginX(500000).setOriginY(4000300)
                    .setDx(30).setDy(-30).setNx(10).setNy(10).setCrs(utm.ExportToWkt()).build();
            float[] dem = new float[100];
            for (int i = 0; i < 100; i++) {
                dem[i] = 100f + 2f * Math.abs(i % 10 - 5) + (9 - i / 10);
            }
            String input = dir.resolve("dem.tif").toString();
            try (TiffWriter writer = TiffWriter.create(input)) {
                writer.write(FloatRaster.builder().setGrid(grid).setBands(1).setData(dem).setNoData(-9999f).build());
            }
            TerrainData terrain = ModelRegistry.getDataAccess().createTerrain("Valley");
            terrain.setDirectory(dir.resolve("terrain").toString());
            terrain.setMetric();
            terrain.importTerrain(input, true);
            Basin basin = project.createNewBasin("B1", "", false).acquire();
            basin.getTerrainReference().setName("Valley");
            basin.getSpatialProperties().setCoordinateSystem(terrain.getTerrainCrs());

            // As IdentifyStreamsTask calls it: a processor given no basin, and the basin's folder.
            assertEquals(0, new BasinProcessor().identifyStreams(0.0045, basin.getFileManager().getDirectory()));
            assertTrue(terrain.hasStreamsFor(basin.getSpatialProperties().getWkt()));
        } finally {
            ModelRegistry.clearProject(project);
        }
    }
}
