/*
 * Replacement of GDAL's Java binding over the C library (libgdal) through JNA, written from the
 * project's own calls: a transformation between two spatial references
 * (OGRCoordinateTransformationH), made by osr.CreateCoordinateTransformation and applied by
 * ogr Geometry.Transform.
 */
package org.gdal.osr;

import static org.gdal.jna.GdalLibrary.C;

import com.sun.jna.Pointer;

import org.gdal.jna.NativeObject;

public class CoordinateTransformation extends NativeObject {

    CoordinateTransformation(Pointer pointer) {
        super(pointer, C::OCTDestroyCoordinateTransformation);
    }
}
