/*
 * Replacement of GDAL's Java binding over the C library (libgdal) through JNA, written from the
 * project's own calls: the static functions and constants of the ogr module (vector drivers,
 * opening data sources, geometry helpers; OGR's C values for geometry and field types).
 */
package org.gdal.ogr;

import static org.gdal.jna.GdalLibrary.C;

import com.sun.jna.Pointer;

import java.lang.ref.Reference;

import org.gdal.jna.NativeObject;

public class ogr {

    // Geometry types (OGRwkbGeometryType)
    public static final int wkbUnknown = 0;
    public static final int wkbPoint = 1;
    public static final int wkbPolygon = 3;
    public static final int wkbNone = 100;

    // Field types (OGRFieldType)
    public static final int OFTInteger = 0;
    public static final int OFTReal = 2;
    public static final int OFTString = 4;

    private ogr() {
    }

    /**
     * A vector driver by name ("SQLite", "ESRI Shapefile", "Memory"; any case), or null.
     */
    public static Driver GetDriverByName(String name) {
        final Pointer p = C.OGRGetDriverByName(name);
        return p == null ? null : new Driver(p);
    }

    public static DataSource Open(String name) {
        return Open(name, 0);
    }

    public static DataSource Open(String name, boolean update) {
        return Open(name, update ? 1 : 0);
    }

    /**
     * Opens a vector data source with any driver, for update when update is 1; null when it
     * cannot.
     */
    public static DataSource Open(String name, int update) {
        final Pointer p = C.OGROpen(name, update, null);
        return p == null ? null : new DataSource(p);
    }

    public static Geometry CreateGeometryFromWkb(byte[] wkb) {
        return Geometry.CreateFromWkb(wkb);
    }

    /**
     * A new multipolygon holding the polygon(s) of geometry, which is left as it is.
     */
    public static Geometry ForceToMultiPolygon(Geometry geometry) {
        final Pointer copy = C.OGR_G_Clone(NativeObject.handle(geometry));
        Reference.reachabilityFence(geometry);
        return Geometry.owned(C.OGR_G_ForceToMultiPolygon(copy));
    }
}
