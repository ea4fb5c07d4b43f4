package hms.terrain.grid.crs;

import hms.core.spatial.SpatialReferenceUtils;

/**
 * The coordinate system of a raster file.
 */
public final class ProjectionUtil {

    private ProjectionUtil() {
    }

    /** The WKT of the file's coordinate system, or null when it has none. */
    public static String readProjection(String path) {
        return SpatialReferenceUtils.readWkt(path);
    }
}
