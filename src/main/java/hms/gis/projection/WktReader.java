package hms.gis.projection;

import hms.core.spatial.SpatialReferenceUtils;

import org.gdal.ogr.DataSource;
import org.gdal.ogr.Layer;
import org.gdal.ogr.ogr;
import org.gdal.osr.SpatialReference;

/**
 * The coordinate system of a GIS file: of the first layer of a vector file (a shapefile, a
 * database), or else of a raster file.
 */
public final class WktReader {

    private WktReader() {
    }

    /** The WKT, or null when the file has no coordinate system. */
    public static String readWkt(String path) {
        DataSource source = ogr.Open(path);
        if (source != null) {
            try {
                if (source.GetLayerCount() > 0) {
                    Layer layer = source.GetLayer(0);
                    SpatialReference srs = layer.GetSpatialRef();
                    return srs == null ? null : srs.ExportToWkt();
                }
                return null;
            } finally {
                source.delete();
            }
        }
        return SpatialReferenceUtils.readWkt(path);
    }
}
