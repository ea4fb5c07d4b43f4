/*
 * Replacement of GDAL's Java binding over the C library (libgdal) through JNA, written from the
 * project's own calls: a raster format driver (GDALDriverH), which creates datasets. Drivers
 * belong to GDAL; delete() leaves them alone.
 */
package org.gdal.gdal;

import static org.gdal.jna.GdalLibrary.C;

import com.sun.jna.Pointer;

import org.gdal.jna.NativeObject;

public class Driver extends NativeObject {

    Driver(Pointer pointer) {
        super(pointer, (Object) null);
    }

    public Dataset Create(String name, int xSize, int ySize, int bands, int type) {
        return Create(name, xSize, ySize, bands, type, null);
    }

    /**
     * A new dataset of the given size, band count and data type, with the driver's creation
     * options (e.g. "COMPRESS=LZW"); null when GDAL cannot create it.
     */
    public Dataset Create(String name, int xSize, int ySize, int bands, int type, String[] options) {
        final Pointer p = C.GDALCreate(pointer(), name, xSize, ySize, bands, type, options);
        return p == null ? null : new Dataset(p);
    }
}
