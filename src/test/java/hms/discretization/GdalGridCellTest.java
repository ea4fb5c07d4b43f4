/*
 * Runs GridCellComputer over a 30 by 30 raster of 100 m flow directions that all point east, with
 * a 2 km square subbasin, and asks for 1000 m cells. The source and target systems are the same,
 * so the check covers only the cutting and averaging: four cells, each with an area of 1, with
 * travel lengths reported through getElevation.
 */
package hms.discretization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.core.GeometryConverter;
import hms.grid.GridDefinition;
import hms.grid.MutableByteRaster;

import java.util.Arrays;
import java.util.List;

import org.gdal.osr.SpatialReference;
import org.junit.jupiter.api.Test;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.GeometryFactory;

class GdalGridCellTest {

    @Test
    void travelLengthsAreAveragedIntoCoarseCells() {
        SpatialReference srs = new SpatialReference();
        srs.ImportFromEPSG(26915);
        String utm = srs.ExportToWkt();
        // 100 m flow directions, all draining east, around a 2 km square subbasin.
        GridDefinition grid = GridDefinition.builder().setOriginX(499500).setOriginY(4002500)
                .setDx(100).setDy(-100).setNx(30).setNy(30).setCrs(utm).build();
        // 900 is 30 by 30 cells; every cell gets direction code 1, which the comment above calls
        // draining east.
        byte[] east = new byte[900];
        Arrays.fill(east, (byte) 1);
        // The raster is created with one band filled with 0, and then band 1 is overwritten with
        // the east codes.
        MutableByteRaster directions = MutableByteRaster.create(grid, 1, (byte) 0);
        directions.setBand(east, 1);
        // The square lies inside the grid, which spans 499500 to 502500 in x and 3999500 to
        // 4002500 in y.
        var subbasin = new GeometryFactory().toGeometry(new Envelope(500000, 502000, 4000000, 4002000));

        List<GridCell> cells = GridCellComputer.builder().withSubbasinName("Sub-1")
                .withWkb(GeometryConverter.toWkb(subbasin)).withSourceSrs(utm)
                .withDiscretization(directions.toRaster()).withCellSize(1000).withTargetSrs(utm)
                .build().computeGridCells();

        // Four 1 km cells; a western cell's 100 m cells lie 2000 to 1100 m from the edge, an
        // eastern one's 1000 to 100 m, averaging 1.55 and 0.55 km.
        assertEquals(4, cells.size());
        for (GridCell cell : cells) {
            assertEquals(1.0, cell.getArea(), 1e-9);
            // Columns and rows are the coordinate divided by the 1000 m cell size, so 500000 gives
            // column 500 (west) and 501 is east. A western cell's lengths run 2000 down to 1100 m,
            // and (2000 + 1100) / 2 = 1550 m = 1.55 km.
            assertEquals(cell.getColumn() == 500 ? 1.55 : 0.55, cell.getElevation(), 1e-6);
            assertTrue(cell.getColumn() == 500 || cell.getColumn() == 501);
            assertTrue(cell.getRow() == 4000 || cell.getRow() == 4001);
        }
    }
}
