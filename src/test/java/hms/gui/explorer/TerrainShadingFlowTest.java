package hms.gui.explorer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hec.heclib.util.HecTime;
import hms.Hms;
import hms.MainWindowFlowTest;
import hms.GisMenuFlowTest;
import hms.ResultsReopenFlowTest;
import hms.a.e.raster.TiffWriter;
import hms.core.GeometryConverter;
import hms.core.spatial.CoordinateTransformer;
import hms.core.spatial.ProjectionNames;
import hms.discretization.CellRecord;
import hms.discretization.source.DiscretizationStore;
import hms.grid.FloatRaster;
import hms.grid.GridDefinition;
import hms.grid.io.GridReader;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.data.ModelRegistry;
import hms.model.element.Run;
import hms.model.met.MetModel;
import hms.model.met.radiation.Sol;
import hms.model.met.snow.GriddedSnowRunTest;
import hms.model.met.snow.SnowMethod;
import hms.model.project.ControlHandle;
import hms.terrain.TerrainData;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.gdal.osr.SpatialReference;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.GeometryFactory;

/**
 * A terrain's explorer popup computes, for the days typed, its solar shading
 * (TerrainData.computeSolarShading) away from the event thread; the gridded snow of a basin on the
 * terrain reads it where its cells lie.
 */
class TerrainShadingFlowTest {

    @Test
    void terrainPopupComputesShadingOfTheDaysTyped(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        try {
            TerrainData terrain = GisMenuFlowTest.opened(dir).getTerrainData().getTerrain();
            ExplorerController controller = Hms.hmsFrame().getExplorer().getController();
            ExplorerRenameTest.click(ExplorerRenameTest.popupEntry(controller, "Valley", "terrain_shading", "171-172"));
            for (int i = 0; i < 100 && !terrain.hasSolarShadingDay(172); i++) {
                Thread.sleep(100);
            }
            assertTrue(terrain.hasSolarShadingDay(171) && terrain.hasSolarShadingDay(172));
        } finally {
            GisMenuFlowTest.close();
        }
    }

    /** A terrain's popup Copy onto another terrain's name is refused as its Rename is: the message list stays empty and that terrain's elevation file stays. */
    @Test
    void terrainPopupCopyOntoATakenNameIsRefused(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        try {
            TerrainData hill = hill(dir, new float[] {5f, 6f, 7f, 8f}, false);
            Path elevation = Path.of(hill.getTerrainFilePath());
            byte[] before = Files.readAllBytes(elevation);
            JTextArea messages = GisMenuFlowTest.find(Hms.hmsFrame().getContentPane(), JTextArea.class);
            SwingUtilities.invokeAndWait(() -> messages.setText(""));
            ExplorerController controller = Hms.hmsFrame().getExplorer().getController();
            ExplorerRenameTest.click(ExplorerRenameTest.popupEntry(controller, "Valley", "terrain_copy", "Hill"));
            // the copy ran on the event thread; a report it made is in the list after one more turn
            SwingUtilities.invokeAndWait(() -> { });
            assertEquals("", messages.getText());
            assertArrayEquals(before, Files.readAllBytes(elevation));
        } finally {
            GisMenuFlowTest.close();
        }
    }

    /**
     * A terrain of elevations in FEET on a metre grid, copied from its popup: the copy holds the
     * original's elevations, 1000 FT = 304.8 M (not converted a second time, 92.9 M).
     */
    @Test
    void terrainPopupCopyKeepsTheElevations(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        try {
            hill(dir, new float[] {1000f, 1000f, 1000f, 1000f}, true);
            ExplorerController controller = Hms.hmsFrame().getExplorer().getController();
            ExplorerRenameTest.click(ExplorerRenameTest.popupEntry(controller, "Hill", "terrain_copy", "Hill 2"));
            try (GridReader reader = GridReader.open(ModelRegistry.getDataAccess().getTerrain("Hill 2").getTerrainFilePath())) {
                assertEquals(304.8, reader.valueAt(1, 0), 1e-3);
            }
        } finally {
            GisMenuFlowTest.close();
        }
    }

    /**
     * Gridded energy budget snow in the shadow of a ridge: 100 MM of snow fall at -5 DEG C on 1
     * February (day 32), and on the 2nd the air is at 10 DEG C with 800 W/M2 of short-wave
     * radiation in each of the 13 solar hours (6 to 18) that the day's shading file holds (no
     * project time zone: clock time is solar time). The one cell of the subbasin lies in full
     * shadow at each of those hours, so it melts exactly what it melts without short-wave
     * radiation. Once the shading file is gone, the fresh snow (albedo 0.85) takes 0.15 x 800 W/M2
     * for 13 hours, 5.616 MJ/M2 or 16.81 MM of melt (334 KJ/KG), and gives 5 % more, the water the
     * smaller pack no longer holds: 17,655 M3 more from the 1 KM2.
     */
    @Test
    void griddedEnergyBudgetTakesNoSunInTheRidgesShadow(@TempDir Path dir) throws Exception {
        double[] melts = melts(dir, SnowMethod.GRIDDED_ENERGY_BUDGET, 100.0, 10.0);
        assertEquals(melts[1], melts[0], 1e-9, "shaded under the sun as without sun");
        assertEquals(melts[1] + 1.05 * 0.15 * 800.0 * 13 * 3600.0 / 334.0, melts[2], 1.0, "the sun without shading");
    }

    /**
     * The same under the gridded hybrid snow, whose shading of a day is the mean of its hours: 30
     * MM of snow, 2 DEG C on the 2nd. The shaded cell's short-wave melt vanishes; without the
     * shading file, (1 - 0.38) x 800 W/M2 melts 5.3 MM an hour and the whole pack goes.
     */
    @Test
    void griddedHybridTakesNoSunInTheRidgesShadow(@TempDir Path dir) throws Exception {
        double[] melts = melts(dir, SnowMethod.GRIDDED_HYBRID, 30.0, 2.0);
        assertEquals(melts[1], melts[0], 1e-9, "shaded under the sun as without sun");
        assertTrue(melts[1] < 29000.0, melts[1] + " M3 without sun");
        assertEquals(30000.0, melts[2], 1e-6, "the sun without shading");
    }

    /**
     * The water (M3) that leaves a 1 KM2 subbasin under the snow method over 1 and 2 February
     * 2020, computed from the main window: the storm's depth (MM) falls on the 1st at -5 DEG C, the
     * 2nd is at the air temperature given. The terrain is a DEM whose two southern rows are a
     * ridge 3,000 M high above ground at 100 M; its shading of day 32 is computed from its popup;
     * the subbasin's one cell (a SQLite discretization, the basin's grid cell file) is the DEM's
     * cell in column 5 of row 7, just north of the ridge. The runs: with the sun of the shading
     * file's hours on the 2nd, without sun, and with the sun once the shading file is deleted.
     */
    private static double[] melts(Path dir, SnowMethod method, double depth, double secondDay) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        try {
            float[] dem = new float[100];
            for (int i = 0; i < 100; i++) {
                dem[i] = i / 10 >= 8 ? 3000f : 100f;
            }
            TerrainData terrain = GisMenuFlowTest.opened(dir, "Valley", dem).getTerrainData().getTerrain();
            ExplorerController controller = Hms.hmsFrame().getExplorer().getController();
            ExplorerRenameTest.click(ExplorerRenameTest.popupEntry(controller, "Valley", "terrain_shading", "32"));
            for (int i = 0; i < 100 && !terrain.hasSolarShadingDay(32); i++) {
                Thread.sleep(100);
            }
            assertTrue(terrain.hasSolarShadingDay(32));

            // the cell (5, 7) of the DEM's 30 M grid in UTM zone 15N, its centroid in longitude and latitude
            String utm = ProjectionNames.toWkt(32615);
            Coordinate centroid;
            try (CoordinateTransformer toWgs84 = CoordinateTransformer.builder().from(utm).targetDefault().build()) {
                centroid = toWgs84.transform(new Coordinate(500165, 4000075));
            }
            CellRecord cell = CellRecord.builder().setId("S-1").setColumn(5).setRow(7).setArea(1.0).setElevation(0.5)
                    .setWkb(GeometryConverter.toWkb(new GeometryFactory().toGeometry(new Envelope(500150, 500180, 4000060, 4000090))))
                    .setSpatialRefCode(32615).setX(centroid.x).setY(centroid.y).build();
            DiscretizationStore.builder().setDestination(dir.resolve("cells.sqlite").toString()).setCells(List.of(cell))
                    .setLayerName("discretization").build().write();

            // File > Save keeps the terrain's shading day; the basin file gets the subbasin and its cell file
            Project first = Hms.hmsEngine().project();
            ResultsReopenFlowTest.save();
            Files.writeString(dir.resolve("B1.basin"), String.join("\n",
                    "Basin: B1", "     Unit System: 2", "     Terrain: Valley", "     Grid Cell File: cells.sqlite", "End:", "",
                    "Subbasin: S-1", "     Area: 1", "     Downstream: Outlet", "End:", "",
                    "Junction: Outlet", "End:", ""));
            Project project = Hms.hmsEngine().openProject(new File(first.projectFileName()), new HashMap<>());
            MainWindowFlowTest.waitLong(() -> Hms.hmsEngine().project() != null && Hms.hmsEngine().project() != first);

            ControlHandle control = project.createNewControl("Feb", "", false);
            control.setStartTime(new HecTime("01Feb2020", "0000"));
            control.setEndTime(new HecTime("03Feb2020", "0000"));
            control.setTimeInterval(60);
            project.saveControl();
            MetModel met = project.createNewMet("Met", "", false).getModel();
            GriddedSnowRunTest.setMethods(met, method, depth);
            // the sun in the solar hours of the shading file of day 32, from sunrise's to sunset's
            int sunrise = Sol.sunriseHour(32, centroid.y, centroid.x);
            int sunset = Sol.sunsetHour(32, centroid.y, centroid.x);
            double[] sun = {800.0};
            GriddedSnowRunTest.setSources(met, step -> step.getStart().getDayOfMonth() == 1 ? -5.0 : secondDay,
                    step -> step.getStart().getDayOfMonth() == 2 && step.getStart().getHour() >= sunrise
                            && step.getStart().getHour() <= sunset ? sun[0] : 0.0);

            Basin basin = project.getBasinProxy("B1").acquire();
            double[] melts = new double[3];
            for (int r = 0; r < 3; r++) {
                sun[0] = r == 1 ? 0.0 : 800.0;
                if (r == 2) {
                    try (Stream<Path> files = Files.walk(Path.of(ModelRegistry.findDataSourceByName("Valley").getDirectory()))) {
                        for (Path file : files.filter(f -> f.getFileName().toString().equals("shading32.tif")).toList()) {
                            Files.delete(file);
                        }
                    }
                }
                Run run = project.getRunManager().createRun("Run " + r);
                run.setBasinName("B1");
                run.setMetName("Met");
                run.setControlName("Feb");
                MainWindowFlowTest.computeSelected(run);
                assertEquals(0, run.getResult());
                for (int period = 1; period <= 48; period++) {
                    melts[r] += basin.getElement("Outlet").getOutflow().getValue(period) * 3600.0;
                }
            }
            return melts;
        } finally {
            GisMenuFlowTest.close();
        }
    }

    /** The project of GisMenuFlowTest.opened and a terrain "Hill" of 2 x 2 cells of 30 M (UTM 15N) holding those elevations, in FEET when imperial. */
    private static TerrainData hill(Path dir, float[] elevations, boolean imperial) throws Exception {
        GisMenuFlowTest.opened(dir);
        SpatialReference utm = new SpatialReference();
        utm.ImportFromEPSG(32615);
        String input = dir.resolve("hill.tif").toString();
        try (TiffWriter writer = TiffWriter.create(input)) {
            writer.write(FloatRaster.builder().setGrid(GridDefinition.builder().setOriginX(500000).setOriginY(4000300)
                    .setDx(30).setDy(-30).setNx(2).setNy(2).setCrs(utm.ExportToWkt()).build())
                    .setBands(1).setData(elevations).setNoData(-9999f).build());
        }
        TerrainData hill = ModelRegistry.getDataAccess().createTerrain("Hill");
        if (imperial) {
            hill.setImperial();
        }
        hill.importTerrain(input, true);
        return hill;
    }
}
