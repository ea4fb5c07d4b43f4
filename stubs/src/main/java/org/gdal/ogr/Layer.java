/*
 * Replacement of GDAL's Java binding over the C library (libgdal) through JNA, written from the
 * project's own calls: a layer of features (OGRLayerH). A layer belongs to its data source;
 * delete() leaves it alone.
 */
package org.gdal.ogr;

import static org.gdal.jna.GdalLibrary.C;

import com.sun.jna.Pointer;

import java.lang.ref.Reference;

import org.gdal.jna.NativeObject;
import org.gdal.osr.SpatialReference;

public class Layer extends NativeObject {

    Layer(Pointer pointer, DataSource dataSource) {
        super(pointer, dataSource);
    }

    public String GetName() {
        return keep(C.OGR_L_GetName(pointer()));
    }

    /**
     * The next feature of the layer's reading, or null after the last.
     */
    public Feature GetNextFeature() {
        return keep(Feature.owned(C.OGR_L_GetNextFeature(pointer())));
    }

    /**
     * The feature with that id, or null.
     */
    public Feature GetFeature(long fid) {
        return keep(Feature.owned(C.OGR_L_GetFeature(pointer(), fid)));
    }

    /**
     * Writes feature as a new feature of the layer; returns the OGR error code (0 on success).
     */
    public int CreateFeature(Feature feature) {
        final int result = C.OGR_L_CreateFeature(pointer(), handle(feature));
        Reference.reachabilityFence(feature);
        return keep(result);
    }

    public int DeleteFeature(long fid) {
        return keep(C.OGR_L_DeleteFeature(pointer(), fid));
    }

    public int CreateField(FieldDefn field) {
        return CreateField(field, 1);
    }

    /**
     * Adds a field like field; approxOk non-zero lets the driver adapt its type or width.
     */
    public int CreateField(FieldDefn field, int approxOk) {
        final int result = C.OGR_L_CreateField(pointer(), handle(field), approxOk);
        Reference.reachabilityFence(field);
        return keep(result);
    }

    public int DeleteField(int field) {
        return keep(C.OGR_L_DeleteField(pointer(), field));
    }

    public FeatureDefn GetLayerDefn() {
        return new FeatureDefn(C.OGR_L_GetLayerDefn(pointer()), this);
    }

    /**
     * The layer's spatial reference (it belongs to the layer), or null when it has none.
     */
    public SpatialReference GetSpatialRef() {
        final Pointer p = C.OGR_L_GetSpatialRef(pointer());
        return p == null ? null : new SpatialReference(p, this);
    }

    /**
     * Whether the layer can do what capability names (e.g. "Transactions").
     */
    public boolean TestCapability(String capability) {
        return keep(C.OGR_L_TestCapability(pointer(), capability) != 0);
    }
}
