/*
 * Burns a box polygon into a 10 by 10 grid in EPSG 26915 and checks the returned byte mask, one
 * byte per cell in row-major order: 1 inside the polygon, 0 elsewhere.
 */
package hms.grid.codec;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hms.grid.GridDefinition;

import org.gdal.osr.SpatialReference;
import org.junit.jupiter.api.Test;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.GeometryFactory;

class GdalRasterizeTest {

    @Test
    void polygonIsBurnedIntoTheCellsItCovers() {
        SpatialReference srs = new SpatialReference();
        srs.ImportFromEPSG(26915);
        String wkt = srs.ExportToWkt();
        // 10 by 10 cells of 10 m from (500000, 4000100) down; the box covers the top-left 5 by 3.
        GridDefinition grid = GridDefinition.builder().setOriginX(500000).setOriginY(4000100)
                .setDx(10).setDy(-10).setNx(10).setNy(10).setCrs(wkt).build();
        // Envelope takes minX, maxX, minY, maxY, so x 500000 to 500050 spans five 10 m columns and
        // y 4000070 to 4000100 spans the top three rows, since dy is negative.
        var box = new GeometryFactory().toGeometry(new Envelope(500000, 500050, 4000070, 4000100));

        byte[] mask = GeometryRasterizer.newBuilder().withGrid(grid).withGeometry(box).withSrs(wkt)
                .build().rasterize();

        assertEquals(100, mask.length);
        for (int row = 0; row < 10; row++) {
            for (int column = 0; column < 10; column++) {
                // Row 0 is the northmost row because the origin is the top-left corner; for
                // example, cell 2,4 spans x 500040 to 500050 and y 4000070 to 4000080, inside the
                // box.
                int expected = row < 3 && column < 5 ? 1 : 0;
                assertEquals(expected, mask[row * 10 + column], "cell " + row + "," + column);
            }
        }
    }
}
