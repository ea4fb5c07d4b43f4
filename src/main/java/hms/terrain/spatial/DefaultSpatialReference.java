package hms.terrain.spatial;

import hec.heclib.grid.GridInfo;

import hms.core.spatial.ProjectionNames;
import hms.core.spatial.SpatialReferenceUtils;

/**
 * The coordinate system of grids that name none: the Standard Hydrologic Grid (SHG) projection.
 */
public final class DefaultSpatialReference {

    private DefaultSpatialReference() {
    }

    /** The WKT of the default (SHG) projection. */
    public static String getWkt() {
        return ProjectionNames.defaultProjection();
    }

    /** The WKT of the grid record's coordinate system, or the default one when it names none. */
    public static String fromGridInfo(GridInfo info) {
        if (SpatialReferenceUtils.hasNoSpatialReference(info)) {
            return getWkt();
        }
        return SpatialReferenceUtils.toWkt(info.getSpatialReferenceSystem());
    }
}
