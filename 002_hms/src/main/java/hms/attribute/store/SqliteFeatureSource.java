/*
 * Reads the features of one layer through OGR and keeps each result in memory. getGeometryBytes
 * caches WKB keyed by feature id, and getGeometriesByAttribute caches JTS geometries keyed by a
 * lookup on each feature's attribute. getSpatialReferenceWkt caches the layer's projection. Each
 * cache uses double-checked locking on a volatile field: a non-null value is returned without
 * locking, otherwise the instance monitor guards a single read of the file. Both feature readers
 * first scan the layer for the ids passing the filter and then fetch each id again; getGeometries
 * builds on getGeometryBytes and shares its cache.
 */
package hms.attribute.store;

import hms.core.GeometryConverter;
import hms.gui.diameter.Descriptors;
import hms.gui.diameter.DiscretizationBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.logging.Logger;

import org.gdal.ogr.DataSource;
import org.gdal.ogr.Feature;
import org.gdal.ogr.Geometry;
import org.gdal.ogr.Layer;
import org.gdal.ogr.ogr;
import org.gdal.osr.SpatialReference;
import org.locationtech.jts.geom.Lineal;
import org.locationtech.jts.geom.Polygonal;

/**
 * Feature source read through OGR from a file such as sqlite. Results are cached after the first read.
 */
public class SqliteFeatureSource extends FeatureSource {
    private static final Logger LOGGER = Logger.getLogger(SqliteFeatureSource.class.getName());

    /**
     * Written once under the monitor; volatile makes the finished value visible to readers that
     * skip the lock.
     */
    private volatile String cachedSpatialReferenceWkt;
    private volatile Map cachedGeometryBytes;
    private volatile Map cachedGeometriesByAttribute;

    SqliteFeatureSource(FeatureSourceBuilder builder) {
        super(builder);
    }

    /**
     * The WKB representation of each matching feature, keyed by feature id.
     */
    @Override
    public Map getGeometryBytes() {
        if (cachedGeometryBytes != null) {
            return cachedGeometryBytes;
        }

        synchronized (this) {
            // The second null check inside the lock stops two threads that both saw null from
            // reading the file twice.
            if (cachedGeometryBytes == null) {
                DataSource dataSource = org.gdal.ogr.ogr.Open(path.toString());
                if (dataSource == null) {
                    // Empty results for a file or layer that cannot be opened are returned without
                    // caching, so a later call tries the read again.
                    return Collections.emptyMap();
                }
                Layer layer;
                if (layerName != null) {
                    layer = dataSource.GetLayer(layerName);
                } else {
                    // With no layer name, the layer is chosen by position; layerIndex 0 is the
                    // first layer.
                    layer = dataSource.GetLayer(layerIndex);
                }
                if (layer == null) {
                    LOGGER.info(String.format("Layer \"%s\" not found.", layerName));
                    dataSource.delete();
                    return Collections.emptyMap();
                }

                List fidsWithFilterValues = new ArrayList();
                Feature feature = layer.GetNextFeature();
                // Compares the attribute as text. With filter {"A","B"} and features A (fid 1), C
                // (fid 2) and B (fid 3), ids 1 and 3 are kept.
                if (filterValues != null) {
                    while (feature != null) {
                        String featureName = feature.GetFieldAsString(attributeName);
                        if (filterValues.contains(featureName)) {
                            fidsWithFilterValues.add(feature.GetFID());
                        }
                        feature = layer.GetNextFeature();
                    }
                } else {
                    while (feature != null) {
                        fidsWithFilterValues.add(feature.GetFID());
                        feature = layer.GetNextFeature();
                    }
                }

                Map geometries = new HashMap<>();
                Geometry geom;
                for (long fid : (List<Long>) fidsWithFilterValues) {
                    // Random access by id; the filter is checked again on the fetched feature
                    // before its WKB is exported.
                    feature = layer.GetFeature(fid);
                    if (filterValues != null) {
                        String k = feature.GetFieldAsString(attributeName);
                        if (filterValues.contains(k)) {
                            geom = feature.GetGeometryRef();
                            byte[] wkb = geom.ExportToWkb();
                            geometries.put(fid, wkb);
                            geom.delete();
                        }
                    } else {
                        geom = feature.GetGeometryRef();
                        byte[] wkb = geom.ExportToWkb();
                        geometries.put(fid, wkb);
                        geom.delete();
                    }
                }

                layer.delete();
                dataSource.delete();

                // Assigned only after the map is complete, so lock-free readers never see a
                // partial map. Every caller gets this same mutable HashMap.
                cachedGeometryBytes = geometries;
            }
        }

        return cachedGeometryBytes;

    }

    @Override
    public List getGeometries() {
        // Builds a new list on each call, decoding the WKB again, in the HashMap's order of ids
        // rather than file order.
        Collection variable = getGeometryBytes().values();
        List returnValue = new ArrayList<>();
        for (byte[] wkb : (Collection<byte[]>) variable) {
            org.locationtech.jts.geom.Geometry geometry = GeometryConverter.fromWkb(wkb);
            returnValue.add(geometry);
        }

        return returnValue;
    }

    /**
     * The geometry of each matching feature, keyed by its descriptor, or by its discretization cell when the
     * attribute is "discretization".
     */
    @Override
    public Map getGeometriesByAttribute() {
        if (cachedGeometriesByAttribute != null) {
            return cachedGeometriesByAttribute;
        }

        synchronized (this) {
            if (cachedGeometriesByAttribute == null) {
                DataSource dataSource = ogr.Open(path.toString());
                if (dataSource == null) {
                    return Collections.emptyMap();
                }
                Layer layer;
                if (layerName != null) {
                    layer = dataSource.GetLayer(layerName);
                } else {
                    layer = dataSource.GetLayer(layerIndex);
                }
                if (layer == null) {
                    LOGGER.info(String.format("Layer \"%s\" not found.", layerName));
                    dataSource.delete();
                    return Collections.emptyMap();
                }

                List fidsWithFilterValues = new ArrayList();
                Feature feature = layer.GetNextFeature();
                if (filterValues != null) {
                    while (feature != null) {
                        String featureName = feature.GetFieldAsString(attributeName);
                        if (filterValues.contains(featureName)) {
                            fidsWithFilterValues.add(feature.GetFID());
                        }
                        feature = layer.GetNextFeature();
                    }
                } else {
                    while (feature != null) {
                        fidsWithFilterValues.add(feature.GetFID());
                        feature = layer.GetNextFeature();
                    }
                }

                Map geometries = new HashMap();
                for (long fid : (List<Long>) fidsWithFilterValues) {
                    feature = layer.GetFeature(fid);
                    // Needs attributeName even without a filter, because it is dereferenced in the
                    // key choice below.
                    String featureName = feature.GetFieldAsString(attributeName);
                    Geometry geom = feature.GetGeometryRef();
                    Object key;
                    // Discretization features are keyed by name plus their index_i and index_j
                    // fields, so cells with one name but different indices stay apart. When two
                    // features produce the same key, the later id overwrites the earlier one.
                    if (attributeName.equals("discretization")) {
                        int i = feature.GetFieldAsInteger("index_i");
                        int j = feature.GetFieldAsInteger("index_j");
                        key = DiscretizationBuilder.newBuilder().setId(featureName).setIndexI(i).setIndexJ(j).build();
                    } else {
                        key = Descriptors.lookup(featureName);
                    }
                    org.locationtech.jts.geom.Geometry variable = GeometryConverter.fromGdal(geom);
                    if ("reach2d".equals(layerName) && variable instanceof Lineal) {
                        geometries.put(key, GeometryConverter.fromGdal(geom));
                    } else if ("subbasin2d".equals(layerName) && variable instanceof Polygonal) {
                        geometries.put(key, GeometryConverter.fromGdal(geom));
                    } else {
                        geometries.put(key, GeometryConverter.fromGdal(geom));
                    }
                    geom.delete();
                }

                // Frees only the last fetched feature. If nothing matched, feature is null after
                // the scan, and ofNullable skips the call.
                Optional.ofNullable(feature).ifPresent(Feature::delete);

                layer.delete();
                dataSource.delete();

                cachedGeometriesByAttribute = geometries;
            }
        }

        return cachedGeometriesByAttribute;
    }

    @Override
    public String getSpatialReferenceWkt() {
        if (cachedSpatialReferenceWkt != null) {
            return cachedSpatialReferenceWkt;
        }

        synchronized (this) {
            if (cachedSpatialReferenceWkt == null) {
                // A file or layer that cannot be opened ends in NullPointerException here rather
                // than in an empty result.
                DataSource dataSource = ogr.Open(path.toString());
                Layer layer;
                if (layerName != null) {
                    layer = dataSource.GetLayer(layerName);
                } else {
                    layer = dataSource.GetLayer(layerIndex);
                }
                SpatialReference srs = layer.GetSpatialRef();
                // Exported as multi-line, indented WKT, which is what gets cached and returned.
                String wkt = srs.ExportToPrettyWkt();

                layer.delete();
                dataSource.delete();

                cachedSpatialReferenceWkt = wkt;
            }
        }

        return cachedSpatialReferenceWkt;
    }
}
