/*
 * Builds two grids that differ only in how their coordinate system's WKT is written, then a third
 * with a different system, and checks that equality follows the system rather than the text.
 */
package hms.grid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import hms.core.spatial.ProjectionNames;

import org.gdal.osr.SpatialReference;
import org.junit.jupiter.api.Test;

/**
 * Grid definitions compare their coordinate systems by meaning, not by WKT text.
 */
class GisGridDefinitionTest {

    /**
     * Every grid here shares origin, spacing and size, so equality can differ only through the CRS
     * string.
     */
    private static GridDefinition grid(String crs) {
        return GridDefinition.builder().setOriginX(0).setOriginY(1000).setDx(10).setDy(-10)
                .setNx(100).setNy(100).setCrs(crs).build();
    }

    @Test
    void sameSystemWrittenDifferentlyIsEqualOtherSystemIsNot() {
        String shg = ProjectionNames.toWkt(5070);
        SpatialReference srs = new SpatialReference(shg);
        String pretty = srs.ExportToPrettyWkt();
        // delete frees the native GDAL object once the pretty text has been exported; the exported
        // string stays usable.
        srs.delete();

        assertEquals(grid(shg), grid(pretty));
        assertNotEquals(grid(shg), grid(ProjectionNames.toWkt(32615)));
    }
}
