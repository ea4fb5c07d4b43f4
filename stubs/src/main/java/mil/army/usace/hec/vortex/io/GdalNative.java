// Part of the replacement of an outside library (mil.army.usace.hec.vortex), written from the
// project's own calls: the few libgdal C functions the NetCDF import needs beyond what the
// org.gdal replacement offers (metadata items of the netCDF driver, point transforms in
// traditional x/y axis order). Mapped through JNA onto Debian's libgdal.
package mil.army.usace.hec.vortex.io;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.util.Map;

interface GdalNative extends Library {

    GdalNative C = Loader.load();

    /** OAMS_TRADITIONAL_GIS_ORDER: x is easting or longitude. */
    int TRADITIONAL_GIS_ORDER = 0;

    final class Loader {
        private Loader() {
        }

        private static GdalNative load() {
            Map<String, Object> options = Map.of(Library.OPTION_STRING_ENCODING, "UTF-8");
            GdalNative library;
            try {
                library = Native.load("gdal", GdalNative.class, options);
            }
            catch (UnsatisfiedLinkError e) {
                library = Native.load("libgdal.so.32", GdalNative.class, options);
            }
            library.GDALAllRegister();
            return library;
        }
    }

    void GDALAllRegister();

    Pointer GDALOpen(String name, int access);

    void GDALClose(Pointer dataset);

    int GDALGetRasterCount(Pointer dataset);

    Pointer GDALGetRasterBand(Pointer dataset, int band);

    String GDALGetMetadataItem(Pointer object, String name, String domain);

    Pointer OSRNewSpatialReference(String wkt);

    void OSRSetAxisMappingStrategy(Pointer srs, int strategy);

    void OSRDestroySpatialReference(Pointer srs);

    Pointer OCTNewCoordinateTransformation(Pointer source, Pointer target);

    void OCTDestroyCoordinateTransformation(Pointer transformation);

    int OCTTransform(Pointer transformation, int count, double[] x, double[] y, double[] z);
}
