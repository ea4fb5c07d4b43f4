/*
 * Replacement of GDAL's Java binding over the C library (libgdal) through JNA, written from the
 * project's own calls: a layer's feature definition (OGRFeatureDefnH), its fields and geometry
 * type. It belongs to its layer; delete() leaves it alone.
 */
package org.gdal.ogr;

import static org.gdal.jna.GdalLibrary.C;

import com.sun.jna.Pointer;

import org.gdal.jna.NativeObject;

public class FeatureDefn extends NativeObject {

    FeatureDefn(Pointer pointer, Layer layer) {
        super(pointer, layer);
    }

    public int GetFieldCount() {
        return keep(C.OGR_FD_GetFieldCount(pointer()));
    }

    public int GetFieldIndex(String name) {
        return keep(C.OGR_FD_GetFieldIndex(pointer(), name));
    }
}
