/*
 * Replacement of GDAL's Java binding over the C library (libgdal) through JNA, written from the
 * project's own calls: a raster dataset (GDALDatasetH). delete() closes it, which writes what is
 * pending to its file.
 */
package org.gdal.gdal;

import static org.gdal.jna.GdalLibrary.C;

import com.sun.jna.Pointer;

import org.gdal.jna.NativeObject;

public class Dataset extends NativeObject {

    Dataset(Pointer pointer) {
        super(pointer, C::GDALClose);
    }

    /**
     * Band i, counted from 1 (it belongs to the dataset); null when there is no such band.
     */
    public Band GetRasterBand(int i) {
        final Pointer p = C.GDALGetRasterBand(pointer(), i);
        return p == null ? null : new Band(p, this);
    }

    public int GetRasterCount() {
        return keep(C.GDALGetRasterCount(pointer()));
    }

    public int GetRasterXSize() {
        return keep(C.GDALGetRasterXSize(pointer()));
    }

    public int GetRasterYSize() {
        return keep(C.GDALGetRasterYSize(pointer()));
    }

    /**
     * The six affine terms: origin x, cell width, row rotation, origin y, column rotation, cell
     * height. A dataset without one gives GDAL's default (0, 1, 0, 0, 0, 1).
     */
    public double[] GetGeoTransform() {
        final double[] transform = new double[6];
        C.GDALGetGeoTransform(pointer(), transform);
        fence();
        return transform;
    }

    public int SetGeoTransform(double[] transform) {
        return keep(C.GDALSetGeoTransform(pointer(), transform));
    }

    /**
     * The coordinate system as WKT ("" when there is none).
     */
    public String GetProjection() {
        return keep(C.GDALGetProjectionRef(pointer()));
    }

    public int SetProjection(String wkt) {
        return keep(C.GDALSetProjection(pointer(), wkt));
    }

    public String GetDescription() {
        return keep(C.GDALGetDescription(pointer()));
    }

    public void FlushCache() {
        C.GDALFlushCache(pointer());
        fence();
    }
}
