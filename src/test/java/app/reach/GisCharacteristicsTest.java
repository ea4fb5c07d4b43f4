/*
 * Checks the subbasin and reach characteristics the reach package computes, on small synthetic
 * grids whose expected values can be worked by hand. Two tests feed in-memory 3 by 3 arrays
 * straight to the relief and drainage density calculators. The valley test writes a DEM and a
 * flow-direction GeoTIFF plus a subbasin layer and a reach layer into the temporary directory,
 * runs ReachAnalysis over them, then clips zonal elevation statistics from the same DEM file.
 */
package app.reach;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.a.e.raster.RasterSource;
import hms.a.e.raster.TiffWriter;
import hms.attribute.store.AttributedGeometry;
import hms.attribute.store.GdalFileWriter;
import hms.attribute.store.StringKeyedValue;
import hms.core.spatial.ProjectionNames;
import hms.grid.FloatRaster;
import hms.grid.GridDefinition;
import hms.zonalstats.EncodedGeometry;
import hms.zonalstats.SubbasinStatsTask;
import hms.zonalstats.ZonalStatistics;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import javax.measure.Unit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;

import si.uom.SI;
import tech.units.indriya.AbstractUnit;
import tech.units.indriya.unit.Units;

/**
 * Subbasin and reach characteristics of a small valley (a subbasin polygon, a reach line, a DEM
 * and its D8 flow directions), as the characteristics dialog runs ReachAnalysis.
 */
class GisCharacteristicsTest {

    /**
     * Side of the valley grid in cells; only the valley test uses it.
     */
    private static final int N = 20;

    /**
     * JUnit injects a fresh directory for each test, so the rasters and the features database
     * never carry over between tests.
     */
    @TempDir
    Path dir;

    private String tiff(String name, GridDefinition grid, float[] values) {
        String path = dir.resolve(name).toString();
        // Try-with-resources closes the writer before the path is returned, so the file is
        // complete when the analysis opens it.
        try (TiffWriter writer = TiffWriter.create(path)) {
            writer.write(FloatRaster.builder().setGrid(grid).setBands(1).setData(values).setNoData(-9999f).build());
        }
        return path;
    }

    /**
     * Writes one layer holding a single feature whose "name" attribute is the one the analysis
     * reads through setSubbasinFieldId("name").
     */
    private void layer(String features, String name, String featureName, Geometry geometry, String wkt) {
        GdalFileWriter.newBuilder().setFilePath(features).setLayerName(name).setSrsWkt(wkt)
                .setAttributedGeometries(List.of(AttributedGeometry.newBuilder().setGeometry(geometry)
                        .addAttribute(StringKeyedValue.of("name", featureName)).build()))
                .build().write();
    }

    @Test
    void reliefOfABasinBelowSeaLevelIsTakenFromItsHighestDivideCell() {
        // 3 by 3 cells, all in the basin; every cell but the centre lies on the divide.
        GridDefinition grid = GridDefinition.builder().setOriginX(0).setOriginY(300)
                .setDx(100).setDy(-100).setNx(3).setNy(3).setCrs(ProjectionNames.toWkt(5070)).build();
        float[] dem = {-5, -5, -5, -5, -1, -5, -5, -3, -5};
        // Every cell is masked in, and the outlet at -10 lies below all of them.
        BasinRelief relief = BasinReliefCalculator.builder().setGridDefinition(grid)
                .setMask(new byte[] {1, 1, 1, 1, 1, 1, 1, 1, 1}).setElevation(dem)
                .setUnits(Units.METRE).setOutletElevation(-10).build().calculateRelief();
        // The centre cell (-1) is the highest but not on the divide; the highest divide cell is
        // -3, so the relief is -3 - (-10) = 7.
        assertEquals(7, relief.convertTo(Units.METRE), 1e-6);
    }

    @Test
    void drainageDensityCountsAStreamEndingInACellWithoutFlowDirection() {
        // The grid spans x and y from 0 to 300, the same extent as the square polygon below.
        GridDefinition grid = GridDefinition.builder().setOriginX(0).setOriginY(300)
                .setDx(100).setDy(-100).setNx(3).setNy(3).setCrs(ProjectionNames.toWkt(5070)).build();
        // The centre cell flows east (1) onto a stream cell that has no flow direction.
        Geometry square = new GeometryFactory().createPolygon(new Coordinate[] {
            new Coordinate(0, 0), new Coordinate(0, 300), new Coordinate(300, 300),
            new Coordinate(300, 0), new Coordinate(0, 0)});
        // Arrays are row-major, so index 4 is the centre cell and index 5 the cell east of it,
        // both marked as stream.
        DrainageDensity density = DrainageDensityCalculator.builder().setGrid(grid)
                .setMask(new byte[] {1, 1, 1, 1, 1, 1, 1, 1, 1})
                .setStreamBins(new byte[] {0, 0, 0, 0, 1, 1, 0, 0, 0})
                .setFlowDirections(new byte[] {0, 0, 0, 0, 1, 0, 0, 0, 0})
                .setSubbasin(square).build().computeDrainageDensity();
        // One 100 m stream step over the square's 300 by 300 m, 90000 m².
        assertEquals(100.0 / 90000.0, density.getValue(), 1e-12);
    }

    @Test
    void valleyGivesReachAndSubbasinStatistics() {
        // The same WKT goes to the grid and to both layers, so rasters and features share one
        // coordinate system.
        String shg = ProjectionNames.toWkt(5070);
        // 20 by 20 cells of 100 m. The valley floor is row 10 (y 900..1000), falling 1 m per cell
        // to the east; the sides rise 0.5 m per row and drain onto it.
        GridDefinition grid = GridDefinition.builder().setOriginX(0).setOriginY(2000)
                .setDx(100).setDy(-100).setNx(N).setNy(N).setCrs(shg).build();
        float[] dem = new float[N * N];
        float[] directions = new float[N * N];
        for (int row = 0; row < N; row++) {
            for (int column = 0; column < N; column++) {
                // Elevation falls 1 m per column to the east and rises 0.5 m per row away from row
                // 10; for example row 10, column 19 is 100 and row 0, column 0 is 119 + 5 = 124.
                dem[row * N + column] = 100 + (N - 1 - column) + Math.abs(row - 10) * 0.5f;
                // Row 10 takes the east code 1; rows above take 7 and rows below 3, which by the
                // comment above drain onto the floor row.
                directions[row * N + column] = row == 10 ? 1 : row < 10 ? 7 : 3;
            }
        }
        String demPath = tiff("dem.tif", grid, dem);
        String fdirPath = tiff("fdir.tif", grid, directions);
        GeometryFactory factory = new GeometryFactory();
        String features = dir.resolve("features.sqlite").toString();
        // The square is inset one cell from each grid edge, covering cells 1 to 18 in both
        // directions.
        Geometry square = factory.createPolygon(new Coordinate[] {
            new Coordinate(100, 100), new Coordinate(100, 1900), new Coordinate(1900, 1900),
            new Coordinate(1900, 100), new Coordinate(100, 100)});
        layer(features, "subbasin2d", "Sub-1", square, shg);
        // The reach runs along y 950, the middle of row 10, from column 1 to column 18.
        layer(features, "reach2d", "Reach-1", factory.createLineString(new Coordinate[] {
            new Coordinate(150, 950), new Coordinate(1850, 950)}), shg);

        ReachAnalysis analysis = ReachAnalysis.builder()
                .setFeaturesPath(features)
                .setSubbasinLayerId("subbasin2d")
                .setSubbasinFieldId("name")
                .setElevationRasterPath(demPath)
                .setElevationUnits(Units.METRE)
                .setFlowDirectionRasterPath(fdirPath)
                .setStreamBinRasterPath("")
                .setTargetUnits(SI.getInstance())
                .build();

        List<SubbasinRecord> subbasins = analysis.getCache().refresh(true);
        assertEquals(1, subbasins.size());
        SubbasinRecord subbasin = subbasins.get(0);
        assertEquals("Sub-1", subbasin.getName());
        double longest = subbasin.getElevationStats().convertTo(Units.METRE);
        // Only bounds are checked, since the exact flowpath depends on how the D8 paths cross the
        // polygon edge.
        assertTrue(longest > 1000 && longest < 3000, "longest flowpath " + longest);

        List<Environment> reaches = analysis.getSummary().load(true);
        assertEquals(1, reaches.size());
        Environment reach = reaches.get(0);
        assertEquals("Reach-1", reach.getName());
        // Length is 1850 - 150; relief is row 10's elevations at columns 1 and 18, 118 - 101;
        // slope is 17 / 1700; a straight line gives a sinuosity of 1.
        assertEquals(1700, reach.getLength().convertTo(Units.METRE), 1e-6);
        assertEquals(17, reach.getRelief().convertTo(Units.METRE), 1e-3);
        assertEquals(0.01, reach.getSlope().convertTo(AbstractUnit.ONE), 1e-6);
        assertEquals(1.0, reach.getSinuosity().convertTo(AbstractUnit.ONE), 1e-6);

        // Zonal statistics of the elevations over the subbasin (cells 1..18 both ways).
        List<?> zonal;
        try (RasterSource source = RasterSource.open(demPath)) {
            zonal = SubbasinStatsTask.builder()
                    .setSource(source.toDoubleGrid())
                    .setSubbasins(List.of(EncodedGeometry.builder().setName("Sub-1").setGeometry(square).build()))
                    .setCrs(shg)
                    .build()
                    .clipSubbasins();
        } catch (IOException e) {
            // Wrapping the IOException lets the test fail without declaring a checked exception.
            throw new AssertionError(e);
        }
        assertEquals(1, zonal.size());
        ZonalStatistics elevation = (ZonalStatistics) zonal.get(0);
        assertEquals("Sub-1", elevation.getName());
        // Mean of 19 - column over columns 1..18 is 9.5; mean of |row - 10| over rows 1..18 is 81
        // / 18 = 4.5, times 0.5 gives 2.25.
        assertEquals(100 + 9.5 + 2.25, elevation.getMean(), 1e-4);

        // The statistics were saved to the features database and read back as they were.
        List<Environment> stored = analysis.getSummary().load(false);
        assertEquals(1, stored.size());
        assertEquals("Reach-1", stored.get(0).getName());
        assertEquals(1700, stored.get(0).getLength().convertTo(Units.METRE), 1e-6);
    }
}
