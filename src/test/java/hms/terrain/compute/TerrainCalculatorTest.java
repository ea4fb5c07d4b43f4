/*
 * Writes a 4 by 2 ASCII grid whose .prj names Web Mercator, and a GeoJSON layer holding one 2 by 2
 * degree subbasin. It loads the layer through BasinGeometry and computes the grid mean over that
 * subbasin with TerrainCalculator. Once the polygon is taken into Mercator it spans about two
 * cells each way from the origin. That covers the western two columns of both rows: (1 + 3 + 5 +
 * 7) / 4 = 4.
 */
package hms.terrain.compute;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hms.grid.io.GridReader;
import hms.terrain.geometry.shape.BasinGeometry;
import hms.terrain.geometry.shape.SubbasinShape;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.gdal.osr.SpatialReference;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Grid means over subbasin polygons whose layer is in another coordinate system than the grid. */
class TerrainCalculatorTest {

    @Test
    void subbasinsAreBroughtIntoTheGridsCoordinateSystem(@TempDir Path dir) throws Exception {
        // The same cells in Web Mercator (one degree of longitude at the equator per cell), the
        // subbasins in longitude and latitude degrees.
        double size = 111319.49079327357;
        Path asc = dir.resolve("grid.asc");
        // Rows run north to south: with yllcorner 0 the top row spans y from one to two cells, and
        // the bottom row from zero to one.
        Files.writeString(asc, String.join("\n",
                "ncols 4", "nrows 2", "xllcorner 0", "yllcorner 0", "cellsize " + size, "NODATA_value -9999",
                "1 3 10 -9999", "5 7 20 30", ""));
        SpatialReference mercator = new SpatialReference();
        mercator.ImportFromEPSG(3857);
        // The .prj beside the grid gives the grid its coordinate system.
        Files.writeString(dir.resolve("grid.prj"), mercator.ExportToWkt());
        Path layer = dir.resolve("basin.geojson");
        Files.writeString(layer, """
            {"type":"FeatureCollection","name":"subbasin2d","features":[
             {"type":"Feature","id":1,"properties":{"name":"West"},
              "geometry":{"type":"Polygon","coordinates":[[[0,0],[2,0],[2,2],[0,2],[0,0]]]}}]}
            """);

        // The layer name matches the collection's name inside the GeoJSON.
        BasinGeometry geometry = BasinGeometry.builder().setBasin(layer.toString()).setLayer("subbasin2d").build();
        SubbasinShape shape = geometry.getShapes().get(0);
        try (GridReader reader = GridReader.open(asc.toString(), null)) {
            List<TerrainResult> results = TerrainCalculator.builder()
                    .setSubbasins(List.of(SubbasinInput.builder().setName("West").setId(shape.getId()).build()))
                    .setSpec(geometry.getSpec()).setGrid(reader).build().compute();
            assertEquals(4.0, results.get(0).getValue(), 1e-9);
        }
    }
}
