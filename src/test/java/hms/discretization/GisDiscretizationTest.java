/*
 * Runs grid-cell discretization end to end: it writes a GeoTIFF of flow directions that all point
 * east, writes a subbasin polygon into a SQLite layer, cuts the polygon into 2 km cells with
 * GridCellIntersector, and saves the cells with DiscretizationStore. SubbasinFileQuery then checks
 * which subbasins the saved file holds. Other tests check a source in US survey feet reprojected
 * to EPSG 5070, a text file rewritten for one subbasin without losing the others, and the refusal
 * of a target system in feet.
 */
package hms.discretization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.a.e.raster.TiffWriter;
import hms.attribute.store.AttributedGeometry;
import hms.attribute.store.GdalFileWriter;
import hms.attribute.store.StringKeyedValue;
import hms.core.spatial.ProjectionNames;
import hms.discretization.source.DiscretizationStore;
import hms.discretization.source.SubbasinFileQuery;
import hms.grid.FloatRaster;
import hms.grid.GridDefinition;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;

/**
 * Grid-cell (SHG 2 km) discretization of a subbasin polygon over a flow-direction grid, as the
 * discretization updater runs GridCellIntersector.
 */
class GisDiscretizationTest {

    @TempDir
    Path dir;

    @Test
    void squareSubbasinGivesNineCellsWithTravelLengthGrowingUpstream() {
        // EPSG 5070 is the metre-based Albers system that the cells are laid out in.
        String shg = ProjectionNames.toWkt(5070);
        // 100 m flow-direction grid over 10 km by 10 km; everything drains east.
        GridDefinition grid = GridDefinition.builder().setOriginX(0).setOriginY(10000)
                .setDx(100).setDy(-100).setNx(100).setNy(100).setCrs(shg).build();
        // 100 by 100 cells of value 1, which is east in this grid.
        float[] east = new float[100 * 100];
        Arrays.fill(east, 1f);
        String directions = dir.resolve("fdir.tif").toString();
        try (TiffWriter writer = TiffWriter.create(directions)) {
            // The nodata value is -9999, and no cell of the grid holds it.
            writer.write(FloatRaster.builder().setGrid(grid).setBands(1).setData(east).setNoData(-9999f).build());
        }
        // The subbasin covers 2..8 km in x and y: three by three SHG cells.
        GeometryFactory factory = new GeometryFactory();
        // The ring is closed by repeating (2000, 2000), and the square spans 2000 to 8000 m on
        // both axes.
        var square = factory.createPolygon(new Coordinate[] {new Coordinate(2000, 2000),
            new Coordinate(2000, 8000), new Coordinate(8000, 8000), new Coordinate(8000, 2000),
            new Coordinate(2000, 2000)});
        String features = dir.resolve("features.sqlite").toString();
        GdalFileWriter.newBuilder().setFilePath(features).setLayerName("subbasin2d").setSrsWkt(shg)
                .setAttributedGeometries(List.of(AttributedGeometry.newBuilder().setGeometry(square)
                        .addAttribute(StringKeyedValue.of("name", "Sub-1")).build()))
                .build().write();

        // The attribute field "name" has to match the attribute written into the layer, or Sub-1
        // would not be found in the feature file.
        List<GridCell> cells = GridCellIntersector.builder()
                .setInputPath(features)
                .setLayerName("subbasin2d")
                .setAttributeField("name")
                .setSubbasinIds(Set.of("Sub-1"))
                .setGridPath(directions)
                .setTargetCrs(shg)
                .setCellSize(2000)
                .setUseAreaWeighting(true)
                .build()
                .intersect();

        // The 6 km square divided by 2 km cells gives 3 by 3 = 9 cells.
        assertEquals(9, cells.size());
        double area = 0;
        for (GridCell cell : cells) {
            assertEquals("Sub-1", cell.getId());
            // The indexes are the coordinate divided by 2000, so x from 2000 to 8000 gives columns
            // 1 to 3.
            assertTrue(cell.getColumn() >= 1 && cell.getColumn() <= 3, "column " + cell.getColumn());
            assertTrue(cell.getRow() >= 1 && cell.getRow() <= 3, "row " + cell.getRow());
            area += cell.getArea();
            // Travel length in km: the mean distance east to the subbasin edge.
            double expected = (4 - cell.getColumn()) * 2.0 - 0.95;
            assertEquals(expected, cell.getElevation(), 0.1, "length of column " + cell.getColumn());
            // Centroids are given in longitude and latitude.
            CellRecord record = (CellRecord) cell;
            // Projected coordinates only a few kilometres from the Albers origin fall near
            // longitude -96 and latitude 23, inside these bounds.
            assertTrue(record.getX() < -90 && record.getX() > -100, "longitude " + record.getX());
            assertTrue(record.getY() > 20 && record.getY() < 30, "latitude " + record.getY());
        }
        // Nine cells of 2 by 2 km give a total of 36 km².
        assertEquals(36.0, area, 1e-6);

        // Saved as the discretization updater does, then found again in the file.
        String discretization = dir.resolve("discretization.sqlite").toString();
        // The cells are saved to a SQLite layer named "discretization", and the queries below read
        // them back from that file.
        DiscretizationStore.builder().setDestination(discretization).setCells(cells)
                .setLayerName("discretization").build().write();
        assertTrue(SubbasinFileQuery.builder().withPath(discretization).withSubbasin("Sub-1").build().matches());
        // Sub-2 was never written, so the query must report no cells for it.
        assertFalse(SubbasinFileQuery.builder().withPath(discretization).withSubbasin("Sub-2").build().matches());
    }

    /**
     * A basin in feet (Texas Central, US survey feet), all draining east, cut into SHG cells of 2 km:
     * the square subbasin of 20000 ft (6.096 km) has an area-weighted travel length of half its
     * width plus half a 300 ft cell, 3.048 + 0.046 = 3.09 km (the feet were taken as 3.28 m each).
     */
    @Test
    void travelLengthsOfABasinInFeetAreInKilometres() {
        // EPSG 2277 is in US survey feet, so the grid and polygon coordinates below are in feet.
        String feet = ProjectionNames.toWkt(2277);
        // 120 cells of 300 ft span 36000 ft on each side, which contains the 20000 ft square
        // below.
        GridDefinition grid = GridDefinition.builder().setOriginX(2280000).setOriginY(9860000)
                .setDx(300).setDy(-300).setNx(120).setNy(120).setCrs(feet).build();
        float[] east = new float[120 * 120];
        Arrays.fill(east, 1f);
        String directions = dir.resolve("fdir.tif").toString();
        try (TiffWriter writer = TiffWriter.create(directions)) {
            writer.write(FloatRaster.builder().setGrid(grid).setBands(1).setData(east).setNoData(-9999f).build());
        }
        var square = new GeometryFactory().createPolygon(new Coordinate[] {new Coordinate(2290000, 9830000),
            new Coordinate(2290000, 9850000), new Coordinate(2310000, 9850000), new Coordinate(2310000, 9830000),
            new Coordinate(2290000, 9830000)});
        String features = dir.resolve("features.sqlite").toString();
        GdalFileWriter.newBuilder().setFilePath(features).setLayerName("subbasin2d").setSrsWkt(feet)
                .setAttributedGeometries(List.of(AttributedGeometry.newBuilder().setGeometry(square)
                        .addAttribute(StringKeyedValue.of("name", "Sub-1")).build()))
                .build().write();
        // The target system is EPSG 5070 in metres, so the polygon in feet is reprojected before
        // it is cut into 2 km cells.
        List<GridCell> cells = GridCellIntersector.builder().setInputPath(features).setLayerName("subbasin2d")
                .setAttributeField("name").setSubbasinIds(Set.of("Sub-1")).setGridPath(directions)
                .setTargetCrs(ProjectionNames.toWkt(5070)).setCellSize(2000).setUseAreaWeighting(true)
                .build().intersect();
        double area = 0;
        double weighted = 0;
        for (GridCell cell : cells) {
            area += cell.getArea();
            weighted += cell.getArea() * cell.getElevation();
        }
        // The lengths are averaged with the cell areas as weights, so partial cells at the edges
        // count only for their area.
        assertEquals(3.09, weighted / area, 0.1);
    }

    @Test
    void textFileKeepsOtherSubbasinsWhenOneIsRewritten() {
        // The ".mod" extension makes the store write a text file rather than a GDAL layer.
        String mod = dir.resolve("cells.mod").toString();
        DiscretizationStore.builder().setDestination(mod)
                .setCells(List.of(cell("A", 1, 1), cell("B", 2, 1))).build().write();
        // The second write replaces B and adds C, and the loop expects A from the first write to
        // still be present.
        DiscretizationStore.builder().setDestination(mod)
                .setCells(List.of(cell("B", 5, 5), cell("C", 6, 5))).build().write();
        for (String name : List.of("A", "B", "C")) {
            assertTrue(SubbasinFileQuery.builder().withPath(mod).withSubbasin(name).build().matches(), name);
        }
        assertFalse(SubbasinFileQuery.builder().withPath(mod).withSubbasin("D").build().matches());
    }

    @Test
    void targetSystemInFeetIsRefused() {
        // NAD83 Texas North Central in US survey feet: cell sizes and areas assume metres.
        GridCellIntersector intersector = GridCellIntersector.builder()
                .setInputPath(dir.resolve("none.sqlite").toString())
                .setLayerName("subbasin2d")
                .setTargetCrs(ProjectionNames.toWkt(2276))
                .setCellSize(2000)
                .build();
        // build() succeeds and only intersect() throws.
        assertThrows(IllegalStateException.class, intersector::intersect);
    }

    /**
     * The cells are given a fixed length of 1.5 and an area of 4; only their subbasin ids matter
     * to the queries.
     */
    private static GridCell cell(String subbasin, int column, int row) {
        return GridCell2.builder().setId(subbasin).setColumn(column).setRow(row).setLength(1.5).setArea(4).build();
    }
}
