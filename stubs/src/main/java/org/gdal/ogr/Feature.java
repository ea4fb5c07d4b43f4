/*
 * Replacement of GDAL's Java binding over the C library (libgdal) through JNA, written from the
 * project's own calls: a feature (OGRFeatureH), its id, fields and geometry. Features made by
 * new Feature or read from a layer belong to the Java side and are freed by delete() or once
 * unreachable.
 */
package org.gdal.ogr;

import static org.gdal.jna.GdalLibrary.C;

import com.sun.jna.Pointer;

import java.lang.ref.Reference;

import org.gdal.jna.GdalLibrary;
import org.gdal.jna.NativeObject;

public class Feature extends NativeObject {

    /**
     * An empty feature with the fields of definition.
     */
    public Feature(FeatureDefn definition) {
        this(create(definition));
    }

    private Feature(Pointer pointer) {
        super(pointer, C::OGR_F_Destroy);
    }

    private static Pointer create(FeatureDefn definition) {
        final Pointer p = C.OGR_F_Create(handle(definition));
        Reference.reachabilityFence(definition);
        return p;
    }

    static Feature owned(Pointer pointer) {
        return pointer == null ? null : new Feature(pointer);
    }

    public long GetFID() {
        return keep(C.OGR_F_GetFID(pointer()));
    }

    public int SetFID(long fid) {
        return keep(C.OGR_F_SetFID(pointer(), fid));
    }

    /**
     * The index of the named field; reports an error and gives -1 when there is none.
     */
    private int field(String name) {
        final int index = C.OGR_F_GetFieldIndex(pointer(), name);
        if (index < 0) {
            C.CPLError(GdalLibrary.CE_Failure, 1, "%s", "No such field: '" + name + "'");
        }
        return index;
    }

    /**
     * The field's value as text ("" for a missing field).
     */
    public String GetFieldAsString(String name) {
        final int i = field(name);
        return keep(i < 0 ? "" : C.OGR_F_GetFieldAsString(pointer(), i));
    }

    /**
     * The field's value as a number (0 for a missing field or a text that is no number).
     */
    public double GetFieldAsDouble(String name) {
        final int i = field(name);
        return keep(i < 0 ? 0.0 : C.OGR_F_GetFieldAsDouble(pointer(), i));
    }

    public int GetFieldAsInteger(String name) {
        final int i = field(name);
        return keep(i < 0 ? 0 : C.OGR_F_GetFieldAsInteger(pointer(), i));
    }

    public void SetField(String name, String value) {
        final int i = field(name);
        if (i >= 0) {
            C.OGR_F_SetFieldString(pointer(), i, value);
        }
        fence();
    }

    public void SetField(String name, int value) {
        final int i = field(name);
        if (i >= 0) {
            C.OGR_F_SetFieldInteger(pointer(), i, value);
        }
        fence();
    }

    public void SetField(String name, double value) {
        final int i = field(name);
        if (i >= 0) {
            C.OGR_F_SetFieldDouble(pointer(), i, value);
        }
        fence();
    }

    /**
     * Sets a copy of geometry as the feature's geometry.
     */
    public int SetGeometry(Geometry geometry) {
        final int result = C.OGR_F_SetGeometry(pointer(), handle(geometry));
        Reference.reachabilityFence(geometry);
        return keep(result);
    }

    /**
     * The feature's own geometry (it belongs to the feature), or null.
     */
    public Geometry GetGeometryRef() {
        final Pointer p = C.OGR_F_GetGeometryRef(pointer());
        return p == null ? null : new Geometry(p, this);
    }
}
