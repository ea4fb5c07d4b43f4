/*
 * Replacement of GDAL's Java binding over the C library (libgdal) through JNA, written from the
 * project's own calls: a field definition (OGRFieldDefnH) to add to a layer.
 */
package org.gdal.ogr;

import static org.gdal.jna.GdalLibrary.C;

import org.gdal.jna.NativeObject;

public class FieldDefn extends NativeObject {

    /**
     * A string field.
     */
    public FieldDefn(String name) {
        this(name, ogr.OFTString);
    }

    /**
     * A field of the given type (ogr.OFT*).
     */
    public FieldDefn(String name, int type) {
        super(C.OGR_Fld_Create(name, type), C::OGR_Fld_Destroy);
    }
}
