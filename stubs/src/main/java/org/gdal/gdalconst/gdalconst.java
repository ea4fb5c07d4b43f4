/*
 * Replacement of GDAL's Java binding over the C library (libgdal) through JNA, written from the
 * project's own calls: the constants of gdalconstConstants under the name gdalconst.
 */
package org.gdal.gdalconst;

public class gdalconst implements gdalconstConstants {
}
