package hms.terrain.geometry.shape;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.gdal.ogr.DataSource;
import org.gdal.ogr.Feature;
import org.gdal.ogr.Layer;
import org.gdal.ogr.ogr;
import org.gdal.osr.SpatialReference;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.ParseException;
import org.locationtech.jts.io.WKBReader;

/**
 * The features of one layer of a basin's vector database (e.g. "subbasin2d"), read once when built:
 * the shapes, each with its feature id, "name" field and geometry, and the spec (the layer's
 * coordinate system and the geometries by feature id) that a terrain calculation works from. A
 * missing database or layer gives no shapes.
 */
public final class BasinGeometry {

    /** The field naming the element of each feature. */
    private static final String NAME_FIELD = "name";

    private final List<SubbasinShape> shapes;
    private final Spec spec;

    BasinGeometry(Builder builder) {
        List<SubbasinShape> read = new ArrayList<>();
        String wkt = null;
        DataSource source = builder.basin == null ? null : ogr.Open(builder.basin, false);
        if (source != null) {
            try {
                Layer layer = source.GetLayerByName(builder.layer);
                if (layer != null) {
                    SpatialReference srs = layer.GetSpatialRef();
                    if (srs != null) {
                        wkt = srs.ExportToWkt();
                    }
                    WKBReader reader = new WKBReader();
                    for (Feature feature = layer.GetNextFeature(); feature != null; feature = layer.GetNextFeature()) {
                        if (feature.GetGeometryRef() == null) {
                            continue;
                        }
                        Map<String, Object> attributes = new HashMap<>();
                        attributes.put(NAME_FIELD, feature.GetFieldAsString(NAME_FIELD));
                        Geometry geometry = reader.read(feature.GetGeometryRef().ExportToWkb());
                        read.add(new SubbasinShape(feature.GetFID(), attributes, geometry));
                    }
                }
            } catch (ParseException e) {
                throw new IllegalStateException(e.getMessage(), e);
            } finally {
                source.delete();
            }
        }
        this.shapes = Collections.unmodifiableList(read);
        Map<Long, Geometry> byId = new LinkedHashMap<>();
        read.forEach(s -> byId.put(s.getId(), s.getGeometry()));
        this.spec = new Spec(wkt, byId);
    }

    public static Builder builder() {
        return new Builder();
    }

    /** The layer's features, in the layer's order. */
    public List<SubbasinShape> getShapes() {
        return shapes;
    }

    /** The layer's coordinate system and its geometries by feature id. */
    public Spec getSpec() {
        return spec;
    }

    /** The coordinate system (WKT, null when the layer has none) and the geometries by feature id. */
    public static final class Spec {

        private final String wkt;
        private final Map<Long, Geometry> geometries;

        Spec(String wkt, Map<Long, Geometry> geometries) {
            this.wkt = wkt;
            this.geometries = geometries;
        }

        public String getWkt() {
            return wkt;
        }

        /** The geometry of the feature with this id; null when the layer has none. */
        public Geometry getGeometry(long id) {
            return geometries.get(id);
        }
    }

    public static final class Builder {

        String basin;
        String layer;

        /** The path of the basin's vector database. */
        public Builder setBasin(String basin) {
            this.basin = basin;
            return this;
        }

        public Builder setLayer(String layer) {
            this.layer = layer;
            return this;
        }

        public BasinGeometry build() {
            return new BasinGeometry(this);
        }
    }
}
