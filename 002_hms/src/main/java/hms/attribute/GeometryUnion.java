/*
 * Merges many geometries into one, taking WKB byte arrays, GDAL geometries or JTS geometries. The
 * two converting methods translate each input to JTS through GeometryConverter and hand the list
 * to union2. They then convert the single result back to the caller's format. union2 is where
 * repair and union happen, so a change to its validity handling affects all three entry points.
 */
package hms.attribute;

import hms.core.GeometryConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.operation.union.CascadedPolygonUnion;

/**
 * Methods for creating the union of a list of geometries, in various formats.
 */
public class GeometryUnion {
    private static final Logger LOGGER = Logger.getLogger(GeometryUnion.class.getName());

    private GeometryUnion() {
    }

    public static GeometryUnion create() {
        return new GeometryUnion();
    }

    /**
     * Unify geometries into a single JTS.Geometry object. Invalid geometries are repaired with a zero-width
     * buffer first.
     */
    public Geometry union2(List geometries) {
        List validGeometries = new ArrayList<>();
        // Invalid inputs, such as self-intersecting rings, are replaced by a zero-width buffer,
        // which rebuilds them as valid polygons. Valid inputs are kept unchanged.
        geometries.forEach(geometry -> {
            Geometry validGeometry = ((Geometry) geometry);
            if (validGeometry.isValid()) {
                validGeometries.add(geometry);
            } else {
                validGeometries.add(((Geometry) geometry).buffer(0d));
            }
        });
        // CascadedPolygonUnion expects polygonal inputs and unions them in groups rather than
        // adding them one at a time to a growing result.
        return new CascadedPolygonUnion(validGeometries).union();
    }

    public byte[] unionBytes(List wkbGeometries) {
        List jtsGeometries = new ArrayList();
        wkbGeometries.forEach(wkb -> {
            org.locationtech.jts.geom.Geometry wkbGeometry = GeometryConverter.fromWkb((byte[]) wkb);
            jtsGeometries.add(wkbGeometry);
        });
        Geometry unionGeometry = this.union2(jtsGeometries);
        return GeometryConverter.toWkb(unionGeometry);
    }

    /**
     * Union on list of GDAL.Geometry objects.
     */
    public org.gdal.ogr.Geometry unionGeometries(List geometries) {
        List jtsGeometries = new ArrayList();
        geometries.forEach(geometry -> {
            Geometry jtsGeometry = GeometryConverter.fromGdal((org.gdal.ogr.Geometry) geometry);
            jtsGeometries.add(jtsGeometry);
        });
        Geometry unionGeometry = this.union2(jtsGeometries);
        return GeometryConverter.toGdal(unionGeometry);
    }
}
