/*
 * Replacement of GDAL's Java binding over the C library (libgdal) through JNA, written from the
 * project's own calls: the static functions of the gdal module (open, drivers, warp, translate,
 * rasterize). Failures come back as null (GDAL reports them on its error stream), as in the
 * binding without exceptions.
 */
package org.gdal.gdal;

import static org.gdal.jna.GdalLibrary.C;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

import java.lang.ref.Reference;
import java.util.Vector;

import org.gdal.gdalconst.gdalconstConstants;
import org.gdal.jna.NativeObject;
import org.gdal.ogr.Layer;

public class gdal {

    private gdal() {
    }

    /**
     * Loads GDAL and registers all its raster and vector drivers (done once, however often this
     * is called).
     */
    public static void AllRegister() {
        C.GDALAllRegister();
    }

    public static Dataset Open(String name) {
        return Open(name, gdalconstConstants.GA_ReadOnly);
    }

    /**
     * Opens a raster read-only (GA_ReadOnly) or for update (GA_Update); null when it cannot.
     */
    public static Dataset Open(String name, int access) {
        final Pointer p = C.GDALOpen(name, access);
        return p == null ? null : new Dataset(p);
    }

    /**
     * A raster driver by short name ("GTiff", "MEM"), or null.
     */
    public static Driver GetDriverByName(String name) {
        final Pointer p = C.GDALGetDriverByName(name);
        return p == null ? null : new Driver(p);
    }

    /**
     * The size of a data type in bits.
     */
    public static int GetDataTypeSize(int type) {
        return C.GDALGetDataTypeSize(type);
    }

    /**
     * Warps the sources into a new dataset named destination (as gdalwarp); null on failure.
     */
    public static Dataset Warp(String destination, Dataset[] sources, WarpOptions options) {
        final Pointer[] handles = new Pointer[sources.length];
        for (int i = 0; i < sources.length; i++) {
            handles[i] = NativeObject.handle(sources[i]);
        }
        final Pointer p = C.GDALWarp(destination, null, sources.length, handles, NativeObject.handle(options),
            new IntByReference());
        Reference.reachabilityFence(sources);
        Reference.reachabilityFence(options);
        return p == null ? null : new Dataset(p);
    }

    /**
     * Copies source into a new dataset named destination (as gdal_translate); null on failure.
     */
    public static Dataset Translate(String destination, Dataset source, TranslateOptions options) {
        final Pointer p = C.GDALTranslate(destination, NativeObject.handle(source), NativeObject.handle(options),
            new IntByReference());
        Reference.reachabilityFence(source);
        Reference.reachabilityFence(options);
        return p == null ? null : new Dataset(p);
    }

    /**
     * Burns the features of layer into the given bands of dataset, band bands[i] taking
     * burnValues[i]; options are rasterize's NAME=VALUE options (e.g. ALL_TOUCHED=TRUE). Returns
     * the CPL error code (0 on success).
     */
    public static int RasterizeLayer(Dataset dataset, int[] bands, Layer layer, double[] burnValues,
        Vector options) {
        final String[] list = options == null ? null
            : ((Vector<?>) options).stream().map(String::valueOf).toArray(String[]::new);
        final int result = C.GDALRasterizeLayers(NativeObject.handle(dataset), bands.length, bands, 1,
            new Pointer[]{NativeObject.handle(layer)}, null, null, burnValues, list, null, null);
        Reference.reachabilityFence(dataset);
        Reference.reachabilityFence(layer);
        return result;
    }
}
