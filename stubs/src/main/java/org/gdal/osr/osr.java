/*
 * Replacement of GDAL's Java binding over the C library (libgdal) through JNA, written from the
 * project's own calls: the static functions of the osr module.
 */
package org.gdal.osr;

import static org.gdal.jna.GdalLibrary.C;

import com.sun.jna.Pointer;

import java.lang.ref.Reference;

import org.gdal.jna.NativeObject;

public class osr {

    private osr() {
    }

    /**
     * A transformation from source to target, or null when GDAL cannot make one.
     */
    public static CoordinateTransformation CreateCoordinateTransformation(SpatialReference source,
        SpatialReference target) {
        final Pointer p = C.OCTNewCoordinateTransformation(NativeObject.handle(source),
            NativeObject.handle(target));
        Reference.reachabilityFence(source);
        Reference.reachabilityFence(target);
        return p == null ? null : new CoordinateTransformation(p);
    }
}
