/*
 * Reads grid cells from a SQLite layer named by the variable setting, returning one CellRecord per
 * feature, optionally only for the given subbasins. A missing file or layer gives an empty,
 * unmodifiable list. The field names read here match those SqliteGridWriter creates.
 */
package hms.discretization.source;

import hms.discretization.CellRecord;
import hms.core.spatial.SpatialReferenceUtils;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import org.gdal.ogr.Feature;
import org.gdal.ogr.ogr;

/**
 * Implementation of the GridSource that reads grid cells from a SQLite file
 *
 */
public class SqliteGridReader extends GridSource {
    private static final Logger logger = Logger.getLogger(SqliteGridReader.class.getName());

    static {
        // Native libraries are initialised once, when the class is first initialised, before any
        // ogr call.
        hms.NativeLoader.initialize();
    }

    SqliteGridReader(GridSourceBuilder builder) {
        super(builder);
    }

    @Override
    public List read() {
        // if file not found, return empty list
        if (!Files.exists(Paths.get(this.path))) {
            return Collections.emptyList();
        }

        var driver = ogr.GetDriverByName("SQLITE");
        var dataSource = driver.Open(this.path);

        if (dataSource.GetLayer(this.variable) == null) {
            dataSource.delete();
            return Collections.emptyList();
        }

        List cells = new ArrayList();

        var layer = dataSource.GetLayer(this.variable);
        var spatialRef = layer.GetSpatialRef();
        // The layer's SRID and WKT are computed once and shared by every record.
        var srid = SpatialReferenceUtils.getSrid(spatialRef.ExportToWkt());
        var wkt = spatialRef.ExportToWkt();

        Feature feature = layer.GetNextFeature();

        while (feature != null) {

            var subbasin = feature.GetFieldAsString("subbasin");
            // A null subbasin set means no filter: every feature is read.
            if (this.subbasins != null) {
                if (!this.subbasins.contains(subbasin)) {
                    feature = layer.GetNextFeature();
                    continue;
                }
            }

            // index_i is the column and index_j the row; traveldist_km goes into elevation,
            // mirroring how SqliteGridWriter stores them.
            int column = feature.GetFieldAsInteger("index_i");
            int row = feature.GetFieldAsInteger("index_j");
            // Latitude is stored as Y and longitude as X.
            double latitude = feature.GetFieldAsDouble("centroid_latitude");
            double longitude = feature.GetFieldAsDouble(
                    "centroid_longitude");
            double area = feature.GetFieldAsDouble("area_sqkm");
            double length = feature.GetFieldAsDouble("traveldist_km");

            var geometry = feature.GetGeometryRef();
            var wkb = geometry.ExportToWkb();

            cells.add(CellRecord
                    .builder()
                    .setId(subbasin)
                    .setColumn(column)
                    .setRow(row)
                    .setY(latitude)
                    .setX(longitude)
                    .setArea(area)
                    .setElevation(length)
                    .setWkb(wkb)
                    .setSpatialRefCode(srid)
                    .setWkt(wkt)
                    .build());
            feature = layer.GetNextFeature();
        }

        // Native handles are released here after the loop; the early returns above release the
        // data source themselves.
        spatialRef.delete();
        layer.delete();
        dataSource.delete();
        driver.delete();

        return cells;
    }

}
