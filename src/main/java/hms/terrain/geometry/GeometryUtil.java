package hms.terrain.geometry;

import org.locationtech.jts.geom.Geometry;

/**
 * Geometry helpers for the terrain code.
 */
public final class GeometryUtil {

    private GeometryUtil() {
    }

    /**
     * Merges the parts of a geometry into as few parts as possible: overlapping or touching
     * polygons are dissolved into one and line parts are noded and joined.
     */
    public static Geometry merge(Geometry geometry) {
        return geometry.union();
    }
}
