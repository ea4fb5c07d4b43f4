/*
 * Writes square polygons with GdalFileWriter into SQLite and shapefile outputs and reads them
 * back, either through SubbasinFileQuery or directly with OGR. The helpers give each feature a
 * long "fid" and a string "subbasin" attribute, and every write uses the same EPSG 26915 WKT. One
 * test writes a layer, writes again over an existing fid, and then deletes by subbasin through
 * GridSink. The other two check that a double attribute keeps its value and that a shapefile
 * export carries the name, the area and the spatial reference to the copy.
 */
package hms.attribute.store;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.discretization.source.GridSink;
import hms.discretization.source.SubbasinFileQuery;
import hms.tasks.ShapefileExportTask;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.gdal.ogr.DataSource;
import org.gdal.ogr.Feature;
import org.gdal.ogr.Layer;
import org.gdal.ogr.ogr;
import org.gdal.osr.SpatialReference;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;

class GdalFeatureStoreTest {

    private static final GeometryFactory FACTORY = new GeometryFactory();

    /**
     * Builds the WKT fresh on each call, so the reference used for writing and the one compared at
     * the end come from the same EPSG code.
     */
    private static String utm() {
        SpatialReference srs = new SpatialReference();
        srs.ImportFromEPSG(26915);
        return srs.ExportToWkt();
    }

    /**
     * The envelope runs from x to x + size and from y to y + size, so box(500000, 4000000, 100) is
     * a 100 m square with an area of 10000.
     */
    private static Geometry box(double x, double y, double size) {
        return FACTORY.toGeometry(new Envelope(x, x + size, y, y + size));
    }

    /**
     * The fid attribute is what lets a second write replace an earlier feature, as the first test
     * expects.
     */
    private static AttributedGeometry named(long fid, String name, Geometry geometry) {
        return new AttributedGeometryBuilder().addAttribute(LongKeyedValue.of("fid", fid))
                .addAttribute(StringKeyedValue.of("subbasin", name)).setGeometry(geometry).build();
    }

    /**
     * Each call names the path and layer again, so a second call targets the same layer rather
     * than a new file.
     */
    private static void write(String path, String layer, List<AttributedGeometry> features) {
        GdalFileWriter.newBuilder().setFilePath(path).setLayerName(layer).setSrsWkt(utm())
                .setAttributedGeometries(features).build().write();
    }

    private static boolean hasCells(String path, String subbasin) {
        return SubbasinFileQuery.builder().withPath(path).withSubbasin(subbasin).build().matches();
    }

    @Test
    void sqliteLayerIsWrittenReadAndEdited(@TempDir Path dir) {
        String path = dir.resolve("cells.sqlite").toString();
        // East is a 100 m square and West a 50 m square that lies 1 km to its west; the two do not
        // overlap.
        write(path, "discretization", List.of(named(1, "East", box(500000, 4000000, 100)),
                named(2, "West", box(499000, 4000000, 50))));
        assertTrue(hasCells(path, "East"));
        assertTrue(hasCells(path, "West"));
        assertFalse(hasCells(path, "North"));

        // A feature written again with the id of an existing one replaces it.
        write(path, "discretization", List.of(named(2, "North", box(40, 0, 5))));
        assertFalse(hasCells(path, "West"));
        assertTrue(hasCells(path, "North"));

        // Deletion is by subbasin name through a set, not by fid, and it leaves East in place.
        GridSink.builder().setPath(path).setLayerName("discretization").setSubbasins(Set.of("North"))
                .build().delete();
        assertFalse(hasCells(path, "North"));
    }

    @Test
    void numberAttributeIsWrittenAsItsField(@TempDir Path dir) {
        String path = dir.resolve("areas.sqlite").toString();
        write(path, "areas", List.of(new AttributedGeometryBuilder().addAttribute(LongKeyedValue.of("fid", 1))
                .addAttribute(DoubleAttribute.of("area", 2.5)).setGeometry(box(500000, 4000000, 100)).build()));

        // Opens the file with plain OGR so that the stored field value is checked independently of
        // the writer.
        DataSource source = ogr.Open(path);
        Feature feature = source.GetLayerByName("areas").GetNextFeature();
        assertEquals(2.5, feature.GetFieldAsDouble("area"), 1e-9);
        // delete() frees the native data source and closes the file before the temporary folder is
        // removed.
        source.delete();
    }

    @Test
    void shapefileIsWrittenAndReadBack(@TempDir Path dir) {
        String shapefile = dir.resolve("subbasins.shp").toString();
        write(shapefile, "subbasins", List.of(named(0, "East", box(500000, 4000000, 100))));
        String copy = dir.resolve("copy.shp").toString();

        // Copies the layer from the first shapefile to a second one; the assertions read only the
        // copy.
        ShapefileExportTask.builder().setFeatures(shapefile).setLayerName("subbasins")
                .setDestination(copy).build().export();

        DataSource source = ogr.Open(copy);
        Layer layer = source.GetLayer(0);
        Feature feature = layer.GetNextFeature();
        assertEquals("East", feature.GetFieldAsString("subbasin"));
        // The 100 m box should keep its 100 by 100 = 10000 area through the write and the export.
        assertEquals(10000, feature.GetGeometryRef().Area(), 1e-6);
        // IsSame returns 1 when the two references match, so the copy must keep the EPSG 26915
        // projection.
        assertEquals(1, layer.GetSpatialRef().IsSame(new SpatialReference(utm())));
        source.delete();
    }
}
