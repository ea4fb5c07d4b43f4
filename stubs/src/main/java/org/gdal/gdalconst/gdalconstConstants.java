/*
 * Replacement of GDAL's Java binding over the C library (libgdal) through JNA, written from the
 * project's own calls: the access modes and raster data types the code names, with GDAL's C
 * values (GDALAccess, GDALDataType).
 */
package org.gdal.gdalconst;

public interface gdalconstConstants {
    int GA_ReadOnly = 0;
    int GA_Update = 1;

    int GDT_Byte = 1;
    int GDT_Int16 = 3;
    int GDT_Float32 = 6;
    int GDT_Float64 = 7;
}
