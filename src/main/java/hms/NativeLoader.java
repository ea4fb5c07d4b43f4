package hms;

import org.gdal.gdal.gdal;

/**
 * Loads GDAL for the org.gdal classes: the library and all its raster and vector drivers, once.
 * The GIS classes call load() (or initialize()) from their static blocks before their first GDAL
 * call; later calls do nothing.
 */
public final class NativeLoader {

    private static boolean loaded;

    private NativeLoader() {
    }

    public static synchronized void load() {
        if (!loaded) {
            gdal.AllRegister();
            loaded = true;
        }
    }

    public static void initialize() {
        load();
    }
}
