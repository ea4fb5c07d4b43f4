/*
 * Replacement of GDAL's Java binding over the C library (libgdal) through JNA, written from the
 * project's own calls: a vector format driver, which opens and creates data sources. Drivers
 * belong to GDAL; delete() leaves them alone.
 */
package org.gdal.ogr;

import static org.gdal.jna.GdalLibrary.C;

import com.sun.jna.Pointer;

import org.gdal.jna.NativeObject;

public class Driver extends NativeObject {

    Driver(Pointer pointer) {
        super(pointer, (Object) null);
    }

    public DataSource Open(String name) {
        return Open(name, 0);
    }

    /**
     * Opens name with this driver, for update when update is 1 (GA_Update); null when it cannot.
     */
    public DataSource Open(String name, int update) {
        final Pointer p = C.OGR_Dr_Open(pointer(), name, update);
        return p == null ? null : new DataSource(p);
    }

    /**
     * A new, empty data source; null when it cannot be created.
     */
    public DataSource CreateDataSource(String name) {
        final Pointer p = C.OGR_Dr_CreateDataSource(pointer(), name, null);
        return p == null ? null : new DataSource(p);
    }
}
