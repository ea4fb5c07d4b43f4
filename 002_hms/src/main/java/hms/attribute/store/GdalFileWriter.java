/*
 * Writes a list of JTS geometries, optionally paired with attributes, into one layer of a sqlite
 * file or shapefile through OGR. write picks the driver from the extension and opens or creates
 * the file. For an existing layer, it deletes features whose id matches an incoming "fid"
 * attribute and adds missing fields. Otherwise it creates the layer from the builder's SRS and the
 * first geometry's type. Each geometry is then converted to GDAL, reprojected into the layer's SRS
 * when the two differ, and inserted, with each batch in a transaction when the layer supports
 * transactions.
 */
package hms.attribute.store;

import hms.core.GeometryConverter;
import hms.util.DataTimeUtil;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.Instant;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.gdal.gdalconst.gdalconstConstants;
import org.gdal.ogr.DataSource;
import org.gdal.ogr.Driver;
import org.gdal.ogr.Feature;
import org.gdal.ogr.FeatureDefn;
import org.gdal.ogr.FieldDefn;
import org.gdal.ogr.Geometry;
import org.gdal.ogr.Layer;
import org.gdal.ogr.ogr;
import org.gdal.osr.CoordinateTransformation;
import org.gdal.osr.SpatialReference;
import org.gdal.osr.osr;

/**
 * Writes JTS geometries, optionally with attributes, to a layer of a sqlite file or shapefile.
 */
public class GdalFileWriter {
    private static final Logger LOGGER = Logger.getLogger(GdalFileWriter.class.getName());
    /**
     * One lock per instance, so it orders concurrent write calls on the same writer only. Separate
     * writers aimed at one file are not coordinated.
     */
    private final ReentrantLock lock;
    private final String filePath;
    /**
     * Not final, because write fills it from the file name when it is null, and the derived name
     * is kept for later calls.
     */
    private String layerName;
    private final String srsWkt;
    /**
     * Replaced in write by the geometries of attributedGeometries when those are present, which
     * keeps both lists index-aligned.
     */
    private List geometries;
    private final List attributedGeometries;

    GdalFileWriter(GdalFileWriterBuilder builder) {
        this.filePath = builder.filePath;
        this.layerName = builder.layerName;
        this.srsWkt = builder.srsWkt;
        this.geometries = builder.geometries;
        this.attributedGeometries = builder.attributedGeometries;
        lock = new ReentrantLock();
    }

    public static GdalFileWriterBuilder newBuilder() {
        return new GdalFileWriterBuilder();
    }

    public void write() {
        Instant start = Instant.now();

        // Resolved before the lock is taken, so an unsupported extension throws without ever
        // locking.
        Driver driver = getDriverForPath(filePath);
        // only one write at a time through this writer
        lock.lock();
        if (filePath.endsWith(".shp")) {
            try {
                // A shapefile is always rewritten: removing the .shp makes the existence check
                // below fail, which leads to CreateDataSource.
                Files.deleteIfExists(Paths.get(filePath));
            } catch (IOException e) {
                LOGGER.log(Level.SEVERE, e, e::getMessage);
                // Lock and driver are released by hand because this throw comes before the try
                // whose finally would release them.
                lock.unlock();
                driver.delete();
                throw new UncheckedIOException(e);
            }
        }
        DataSource dataSource;
        // An existing sqlite file is opened for update, so its other layers survive. Otherwise a
        // new file is created.
        if (Files.exists(Paths.get(filePath))) {
            dataSource = driver.Open(filePath, gdalconstConstants.GA_Update);
        } else {
            dataSource = driver.CreateDataSource(filePath);
        }

        try {
            Layer layer = dataSource.GetLayer(layerName); // null when the layer does not exist
            boolean layerExists = layer != null;
            if (layerExists) {
                layer.delete();
            }
            boolean hasAttributes = false;
            if (!attributedGeometries.isEmpty()) {
                hasAttributes = true;
                // Overwrites geometries, so index i in the insert loop points at the same feature
                // in both lists.
                geometries = (List) ((List<AttributedGeometry>) attributedGeometries).stream()
                        .map(AttributedGeometry::getGeometry)
                        .collect(Collectors.toList());
            }

            Layer targetLayer;
            boolean isTransactionsSupported;
            if (layerExists) {
                // Fetched again because the handle from the existence check was released above.
                targetLayer = dataSource.GetLayer(layerName);
                isTransactionsSupported = targetLayer.TestCapability("Transactions");
                if (hasAttributes) {
                    // remove the existing features whose fid is among the new attribute values
                    Set fids = new HashSet();
                    // Collects the values of attributes named "fid" in any case. Incoming fids 3
                    // and 7 make features 3 and 7 be removed here and re-inserted below, which
                    // amounts to an update by id. The value must unbox to a Long, or the cast
                    // throws ClassCastException.
                    attributedGeometries.forEach((Consumer<AttributedGeometry>) attributedGeometry -> {
                        attributedGeometry.getAttributes().forEach((Consumer<Attribute2>) attribute -> {
                            if (attribute.getName().equalsIgnoreCase("fid")) {
                                fids.add((long) attribute.getValue());
                            }
                        });
                    });
                    if (isTransactionsSupported) {
                        dataSource.StartTransaction();
                    }
                    // Scans every feature in the layer; features whose id is not in the set are
                    // left untouched.
                    Feature feature = targetLayer.GetNextFeature();
                    while (feature != null) {
                        long currentFid = feature.GetFID();
                        if (fids.contains(currentFid)) {
                            targetLayer.DeleteFeature(currentFid);
                        }
                        feature = targetLayer.GetNextFeature();
                    }
                    if (isTransactionsSupported) {
                        dataSource.CommitTransaction();
                    }

                    // Fields the first attributed geometry has and the layer lacks are added. Every
                    // attributed geometry must therefore carry the same attribute set.
                    if (isTransactionsSupported) {
                        dataSource.StartTransaction();
                    }
                    ((AttributedGeometry) attributedGeometries.get(0)).getAttributes()
                            .forEach((Consumer<Attribute2>) attribute -> {
                        // A field index below 0 means the layer lacks the field, so existing
                        // fields keep their type and data. Attributes of any other class create no
                        // field.
                        if (attribute instanceof StringKeyedValue && targetLayer.GetLayerDefn().GetFieldIndex(attribute.getName()) < 0) {
                            targetLayer.CreateField(new FieldDefn(attribute.getName(), ogr.OFTString));
                        }
                        if (attribute instanceof DoubleAttribute && targetLayer.GetLayerDefn().GetFieldIndex(attribute.getName()) < 0) {
                            targetLayer.CreateField(new FieldDefn(attribute.getName(), ogr.OFTReal));
                        }
                    });
                    if (isTransactionsSupported) {
                        dataSource.CommitTransaction();
                    }
                }

            } else { // create layer
                SpatialReference srs = new SpatialReference();
                srs.ImportFromWkt(srsWkt);

                // The layer's geometry type comes from the first geometry alone, so an empty
                // geometry list fails here with IndexOutOfBoundsException.
                Geometry firstGeometry = GeometryConverter.toGdal((org.locationtech.jts.geom.Geometry) geometries.get(0));

                if (layerName == null) {
                    // With no layer name given, the name is derived from the file's base name by
                    // DataTimeUtil.
                    layerName = DataTimeUtil.layerNameFor(DataTimeUtil.baseNameOf(filePath));
                }
                targetLayer = dataSource.CreateLayer(layerName, srs, firstGeometry.GetGeometryType());
                isTransactionsSupported = targetLayer.TestCapability("Transactions");

                // The SRS and the first geometry were needed only to create the layer.
                srs.delete();
                firstGeometry.delete();

                if (hasAttributes) {
                    if (isTransactionsSupported) {
                        dataSource.StartTransaction();
                    }
                    ((AttributedGeometry) attributedGeometries.get(0)).getAttributes()
                            .forEach((Consumer<Attribute2>) attribute -> {
                        // In a new layer, every string or double attribute of the first entry
                        // becomes a field of the matching OGR type.
                        if (attribute instanceof StringKeyedValue) {
                            targetLayer.CreateField(new FieldDefn(attribute.getName(), ogr.OFTString));
                        }
                        if (attribute instanceof DoubleAttribute) {
                            targetLayer.CreateField(new FieldDefn(attribute.getName(), ogr.OFTReal));
                        }
                    });
                    if (isTransactionsSupported) {
                        dataSource.CommitTransaction();
                    }
                }
            }

            // Read back from the layer, so when the layer already existed, its own projection wins
            // over srsWkt.
            SpatialReference targetSrs = targetLayer.GetSpatialRef();
            FeatureDefn layerDefn = targetLayer.GetLayerDefn();
            if (isTransactionsSupported) {
                dataSource.StartTransaction();
            }
            for (int i = 0; i < geometries.size(); i++) {
                org.locationtech.jts.geom.Geometry jtsGeometry = (org.locationtech.jts.geom.Geometry) geometries.get(i);
                Feature feature = new Feature(layerDefn);
                Geometry gdalGeometry;
                gdalGeometry = GeometryConverter.toGdal(jtsGeometry);
                SpatialReference sourceSrs = new SpatialReference();
                sourceSrs.ImportFromWkt(srsWkt);
                // IsSame returns 1 only for the same system. In any other case, such as data in a
                // geographic system written into a projected layer, the geometry is reprojected
                // before insertion.
                if (sourceSrs.IsSame(targetSrs) != 1) {
                    CoordinateTransformation cf = osr.CreateCoordinateTransformation(sourceSrs, targetSrs);
                    gdalGeometry.Transform(cf);
                    cf.delete();
                }
                feature.SetGeometry(gdalGeometry);
                if (hasAttributes) {
                    ((AttributedGeometry) attributedGeometries.get(i)).getAttributes()
                            .forEach((Consumer<Attribute2>) attribute -> {
                        if (attribute.getName().equalsIgnoreCase("fid")) {
                            // The "fid" attribute sets the feature id instead of a field, which is
                            // how the features deleted above return under their old ids.
                            feature.SetFID((Long) attribute.getValue());
                        } else {
                            // Attributes that are neither StringKeyedValue nor DoubleAttribute are
                            // not written.
                            if (attribute instanceof StringKeyedValue) {
                                feature.SetField(attribute.getName(), (String) attribute.getValue());
                            } else if (attribute instanceof DoubleAttribute) {
                                feature.SetField(attribute.getName(), (double) attribute.getValue());
                            }
                        }
                    });
                }
                targetLayer.CreateFeature(feature);

                // Feature, geometry and source SRS are freed on every iteration, so native memory
                // does not grow with the length of the list.
                sourceSrs.delete();
                feature.delete();
                gdalGeometry.delete();
            }
            if (isTransactionsSupported) {
                dataSource.CommitTransaction();
            }
            layerDefn.delete();
            targetSrs.delete();
            targetLayer.delete();
            dataSource.FlushCache();
        } finally {
            // Runs even when a GDAL call throws, so the lock is not left held and the data source
            // is closed.
            lock.unlock();
            dataSource.delete();
            driver.delete();
        }

        Instant end = Instant.now();
        Duration elapsed = Duration.between(start, end);

        // Seconds with millisecond precision; for example, 1534 ms is logged as 1.534s.
        LOGGER.info(
            () -> "File write took " + elapsed.toMillis() / 1000d + "s" + String.format(": %s", filePath));
    }

    private static Driver getDriverForPath(String filePath) {
        // Matches only the exact, case-sensitive suffix, so "x.SQLITE" or "x.gpkg" throws
        // IllegalArgumentException.
        if (filePath.endsWith(".sqlite")) {
            return ogr.GetDriverByName("SQLITE");
        } else if (filePath.endsWith(".shp")) {
            return ogr.GetDriverByName("ESRI Shapefile");
        } else {
            throw new IllegalArgumentException("The specified file write format is not currently supported.");
        }
    }
}
