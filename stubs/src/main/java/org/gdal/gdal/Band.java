/*
 * Replacement of GDAL's Java binding over the C library (libgdal) through JNA, written from the
 * project's own calls: a raster band (GDALRasterBandH), read and written through GDALRasterIO.
 * A band belongs to its dataset; delete() leaves it alone.
 */
package org.gdal.gdal;

import static org.gdal.jna.GdalLibrary.C;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

import org.gdal.gdalconst.gdalconstConstants;
import org.gdal.jna.GdalLibrary;
import org.gdal.jna.NativeObject;

public class Band extends NativeObject {

    Band(Pointer pointer, Dataset dataset) {
        super(pointer, dataset);
    }

    // Reads: the window (x, y, width, height) into a row-major array of width * height values,
    // converted by GDAL to the given data type (by default the array's own). Each returns the CPL
    // error code (0 on success).

    public int ReadRaster(int x, int y, int width, int height, byte[] values) {
        return ReadRaster(x, y, width, height, gdalconstConstants.GDT_Byte, values);
    }

    public int ReadRaster(int x, int y, int width, int height, int type, byte[] values) {
        checkSize(width, height, type, values.length);
        return keep(C.GDALRasterIO(pointer(), GdalLibrary.GF_Read, x, y, width, height, values,
            width, height, type, 0, 0));
    }

    public int ReadRaster(int x, int y, int width, int height, float[] values) {
        return ReadRaster(x, y, width, height, gdalconstConstants.GDT_Float32, values);
    }

    public int ReadRaster(int x, int y, int width, int height, int type, float[] values) {
        checkSize(width, height, type, values.length * 4L);
        return keep(C.GDALRasterIO(pointer(), GdalLibrary.GF_Read, x, y, width, height, values,
            width, height, type, 0, 0));
    }

    public int ReadRaster(int x, int y, int width, int height, double[] values) {
        return ReadRaster(x, y, width, height, gdalconstConstants.GDT_Float64, values);
    }

    public int ReadRaster(int x, int y, int width, int height, int type, double[] values) {
        checkSize(width, height, type, values.length * 8L);
        return keep(C.GDALRasterIO(pointer(), GdalLibrary.GF_Read, x, y, width, height, values,
            width, height, type, 0, 0));
    }

    // Writes: the same layout, from the array into the window.

    public int WriteRaster(int x, int y, int width, int height, byte[] values) {
        checkSize(width, height, gdalconstConstants.GDT_Byte, values.length);
        return keep(C.GDALRasterIO(pointer(), GdalLibrary.GF_Write, x, y, width, height, values,
            width, height, gdalconstConstants.GDT_Byte, 0, 0));
    }

    public int WriteRaster(int x, int y, int width, int height, short[] values) {
        checkSize(width, height, gdalconstConstants.GDT_Int16, values.length * 2L);
        return keep(C.GDALRasterIO(pointer(), GdalLibrary.GF_Write, x, y, width, height, values,
            width, height, gdalconstConstants.GDT_Int16, 0, 0));
    }

    public int WriteRaster(int x, int y, int width, int height, float[] values) {
        return WriteRaster(x, y, width, height, gdalconstConstants.GDT_Float32, values);
    }

    public int WriteRaster(int x, int y, int width, int height, int type, float[] values) {
        checkSize(width, height, type, values.length * 4L);
        return keep(C.GDALRasterIO(pointer(), GdalLibrary.GF_Write, x, y, width, height, values,
            width, height, type, 0, 0));
    }

    public int WriteRaster(int x, int y, int width, int height, double[] values) {
        checkSize(width, height, gdalconstConstants.GDT_Float64, values.length * 8L);
        return keep(C.GDALRasterIO(pointer(), GdalLibrary.GF_Write, x, y, width, height, values,
            width, height, gdalconstConstants.GDT_Float64, 0, 0));
    }

    /**
     * GDAL would run past the end of a short array.
     */
    private static void checkSize(int width, int height, int type, long bytes) {
        if ((long) width * height * C.GDALGetDataTypeSizeBytes(type) > bytes) {
            throw new IllegalArgumentException("Array too small for a " + width + " by " + height + " window");
        }
    }

    public int SetNoDataValue(double value) {
        return keep(C.GDALSetRasterNoDataValue(pointer(), value));
    }

    /**
     * Puts the no-data value in value[0], or null when the band has none.
     */
    public void GetNoDataValue(Double[] value) {
        final IntByReference success = new IntByReference();
        final double noData = C.GDALGetRasterNoDataValue(pointer(), success);
        fence();
        value[0] = success.getValue() != 0 ? noData : null;
    }

    /**
     * Puts the exact minimum and maximum of the band in minMax[0] and minMax[1].
     */
    public void ComputeRasterMinMax(double[] minMax) {
        final double[] result = new double[2];
        C.GDALComputeRasterMinMax(pointer(), 0, result);
        fence();
        minMax[0] = result[0];
        minMax[1] = result[1];
    }

    public int FlushCache() {
        return keep(C.GDALFlushRasterCache(pointer()));
    }
}
