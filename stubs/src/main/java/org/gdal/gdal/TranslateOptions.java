/*
 * Replacement of GDAL's Java binding over the C library (libgdal) through JNA, written from the
 * project's own calls: gdal_translate's command-line options (e.g. -of GTiff, -co NAME=VALUE),
 * parsed by GDAL into a GDALTranslateOptions.
 */
package org.gdal.gdal;

import static org.gdal.jna.GdalLibrary.C;

import com.sun.jna.Pointer;

import java.util.Vector;

import org.gdal.jna.GdalLibrary;
import org.gdal.jna.NativeObject;

public class TranslateOptions extends NativeObject {

    /**
     * Options from a list of strings; GDAL rejects an option it does not know.
     */
    public TranslateOptions(Vector options) {
        super(parse(options), C::GDALTranslateOptionsFree);
    }

    private static Pointer parse(Vector<?> options) {
        C.CPLErrorReset();
        final String[] argv = options.stream().map(String::valueOf).toArray(String[]::new);
        final Pointer p = C.GDALTranslateOptionsNew(argv, null);
        if (p == null) {
            throw new IllegalArgumentException(GdalLibrary.lastError("Invalid translate options " + options));
        }
        return p;
    }
}
