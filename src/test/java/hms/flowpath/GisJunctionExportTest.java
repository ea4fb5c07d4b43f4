/*
 * Exports two junctions to a Shapefile with JunctionExporter and reads it back through GDAL. Each
 * feature's junction field and point coordinates are checked against the junction it came from.
 */
package hms.flowpath;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import hms.core.spatial.ProjectionNames;
import hms.model.basin.Basin;
import hms.model.basin.JunctionElement;

import java.nio.file.Path;
import java.util.List;

import org.gdal.ogr.DataSource;
import org.gdal.ogr.Feature;
import org.gdal.ogr.Layer;
import org.gdal.ogr.ogr;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The GIS export wizard's junction export: one named point per junction in a Shapefile. */
class GisJunctionExportTest {

    @TempDir
    Path dir;

    @Test
    void eachJunctionBecomesAPointNamedByIt() {
        Basin basin = new Basin("Basin 1", "", "Basin_1.basin");
        List<JunctionElement> junctions = List.of(
                new JunctionElement("Outlet", 1, 0, basin, 1500.0, 2500.0, 0, 0),
                new JunctionElement("Confluence", 2, 0, basin, 1200.0, 2900.0, 0, 0));
        String shapefile = dir.resolve("junctions.shp").toString();

        // The projection is passed as WKT built from a code; only names and positions are checked
        // here.
        JunctionExporter.builder().setElements(junctions).setDestinationPath(shapefile)
                .setCrs(ProjectionNames.toWkt(5070)).build().export();

        DataSource source = ogr.Open(shapefile);
        Layer layer = source.GetLayer(0);
        // Features are read in list order, so the test also requires the export to keep the order
        // of the elements it was given.
        for (JunctionElement junction : junctions) {
            Feature feature = layer.GetNextFeature();
            assertEquals(junction.getName(), feature.GetFieldAsString("junction"));
            assertEquals(junction.getPosition().getX(), feature.GetGeometryRef().GetX(), 1e-9);
            assertEquals(junction.getPosition().getY(), feature.GetGeometryRef().GetY(), 1e-9);
        }
        // No third feature means exactly one point per junction.
        assertNull(layer.GetNextFeature());
        source.delete();
    }
}
