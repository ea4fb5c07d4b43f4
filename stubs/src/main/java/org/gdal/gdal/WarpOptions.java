/*
 * Replacement of GDAL's Java binding over the C library (libgdal) through JNA, written from the
 * project's own calls: gdalwarp's command-line options (e.g. -of MEM, -t_srs, -te, -tr,
 * -r average, -srcnodata), parsed by GDAL into a GDALWarpAppOptions.
 */
package org.gdal.gdal;

import static org.gdal.jna.GdalLibrary.C;

import com.sun.jna.Pointer;

import java.util.Vector;

import org.gdal.jna.GdalLibrary;
import org.gdal.jna.NativeObject;

public class WarpOptions extends NativeObject {

    /**
     * Options from a list of strings; GDAL rejects an option it does not know.
     */
    public WarpOptions(Vector options) {
        super(parse(options), C::GDALWarpAppOptionsFree);
    }

    private static Pointer parse(Vector<?> options) {
        C.CPLErrorReset();
        final String[] argv = options.stream().map(String::valueOf).toArray(String[]::new);
        final Pointer p = C.GDALWarpAppOptionsNew(argv, null);
        if (p == null) {
            throw new IllegalArgumentException(GdalLibrary.lastError("Invalid warp options " + options));
        }
        return p;
    }
}
