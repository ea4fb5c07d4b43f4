/*
 * Replacement of GDAL's Java binding over the C library (libgdal) through JNA, written from the
 * project's own calls: a vector data source (a GDAL dataset holding layers). delete() closes it,
 * which writes what is pending.
 */
package org.gdal.ogr;

import static org.gdal.jna.GdalLibrary.C;

import com.sun.jna.Pointer;

import java.lang.ref.Reference;

import org.gdal.jna.NativeObject;
import org.gdal.osr.SpatialReference;

public class DataSource extends NativeObject {

    DataSource(Pointer pointer) {
        super(pointer, C::OGR_DS_Destroy);
    }

    private Layer layer(Pointer p) {
        return p == null ? null : new Layer(p, this);
    }

    public int GetLayerCount() {
        return keep(C.OGR_DS_GetLayerCount(pointer()));
    }

    /**
     * Layer i, counted from 0; null when there is none.
     */
    public Layer GetLayer(int i) {
        return layer(C.OGR_DS_GetLayer(pointer(), i));
    }

    /**
     * The layer of that name; null when there is none.
     */
    public Layer GetLayer(String name) {
        return GetLayerByName(name);
    }

    public Layer GetLayerByName(String name) {
        return layer(C.OGR_DS_GetLayerByName(pointer(), name));
    }

    /**
     * A new layer with the given spatial reference (null for none) and geometry type (ogr.wkb*).
     */
    public Layer CreateLayer(String name, SpatialReference srs, int geometryType) {
        final Layer layer = layer(C.OGR_DS_CreateLayer(pointer(), name, handle(srs), geometryType, null));
        Reference.reachabilityFence(srs);
        return layer;
    }

    public int DeleteLayer(int i) {
        return keep(C.OGR_DS_DeleteLayer(pointer(), i));
    }

    /**
     * A copy of source (fields, features, spatial reference) as a new layer named name.
     */
    public Layer CopyLayer(Layer source, String name) {
        final Layer layer = layer(C.OGR_DS_CopyLayer(pointer(), handle(source), name, null));
        Reference.reachabilityFence(source);
        return layer;
    }

    public int StartTransaction() {
        return keep(C.GDALDatasetStartTransaction(pointer(), 0));
    }

    public int CommitTransaction() {
        return keep(C.GDALDatasetCommitTransaction(pointer()));
    }

    public void FlushCache() {
        C.GDALFlushCache(pointer());
        fence();
    }
}
