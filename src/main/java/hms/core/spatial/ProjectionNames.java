package hms.core.spatial;

import org.gdal.osr.SpatialReference;

/**
 * Coordinate systems by EPSG code. The default projection, used for grids that carry no spatial
 * reference, is the Standard Hydrologic Grid (SHG): NAD83 / Conus Albers, EPSG 5070.
 */
public final class ProjectionNames {

    /** EPSG code of the Standard Hydrologic Grid projection. */
    public static final int SHG = 5070;

    private ProjectionNames() {
    }

    /** The WKT of the coordinate system with this EPSG code. */
    public static String toWkt(int epsg) {
        SpatialReference srs = new SpatialReference();
        try {
            srs.ImportFromEPSG(epsg);
            return srs.ExportToWkt();
        } finally {
            srs.delete();
        }
    }

    /** The coordinate system (WKT) with this EPSG code. */
    public static String getProjectionName(int epsg) {
        return toWkt(epsg);
    }

    /** The WKT of the Standard Hydrologic Grid projection. */
    public static String defaultProjection() {
        return toWkt(SHG);
    }
}
