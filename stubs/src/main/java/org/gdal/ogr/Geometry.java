/*
 * Replacement of GDAL's Java binding over the C library (libgdal) through JNA, written from the
 * project's own calls: a geometry (OGRGeometryH). GDAL builds, measures, intersects and
 * transforms it and reads and writes it as WKB. A geometry made on the Java side is freed by
 * delete() or once unreachable; a feature's own geometry belongs to the feature.
 */
package org.gdal.ogr;

import static org.gdal.jna.GdalLibrary.C;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import java.lang.ref.Reference;

import org.gdal.jna.GdalLibrary;
import org.gdal.jna.NativeObject;
import org.gdal.osr.CoordinateTransformation;

public class Geometry extends NativeObject {

    /**
     * An empty geometry of the given type (ogr.wkb*, e.g. 3 a polygon, 101 a linear ring).
     */
    public Geometry(int type) {
        this(C.OGR_G_CreateGeometry(type));
    }

    private Geometry(Pointer pointer) {
        super(pointer, C::OGR_G_DestroyGeometry);
    }

    Geometry(Pointer pointer, Feature feature) {
        super(pointer, feature);
    }

    static Geometry owned(Pointer pointer) {
        return pointer == null ? null : new Geometry(pointer);
    }

    /**
     * The geometry in WKB (either byte order); null when the bytes are no geometry.
     */
    public static Geometry CreateFromWkb(byte[] wkb) {
        final PointerByReference out = new PointerByReference();
        C.OGR_G_CreateFromWkb(wkb, null, out, wkb.length);
        return owned(out.getValue());
    }

    /**
     * The geometry as little-endian WKB.
     */
    public byte[] ExportToWkb() {
        final byte[] wkb = new byte[C.OGR_G_WkbSize(pointer())];
        C.OGR_G_ExportToWkb(pointer(), GdalLibrary.wkbNDR, wkb);
        fence();
        return wkb;
    }

    public int GetGeometryType() {
        return keep(C.OGR_G_GetGeometryType(pointer()));
    }

    /**
     * Adds the point (x, y) to a point, line or ring.
     */
    public void AddPoint(double x, double y) {
        C.OGR_G_AddPoint_2D(pointer(), x, y);
        fence();
    }

    /**
     * Adds a copy of part (a ring to a polygon, a polygon to a multipolygon, ...).
     */
    public int AddGeometry(Geometry part) {
        final int result = C.OGR_G_AddGeometry(pointer(), handle(part));
        Reference.reachabilityFence(part);
        return keep(result);
    }

    /**
     * Transforms the coordinates in place; returns the OGR error code (0 on success).
     */
    public int Transform(CoordinateTransformation transformation) {
        final int result = C.OGR_G_Transform(pointer(), handle(transformation));
        Reference.reachabilityFence(transformation);
        return keep(result);
    }

    public double Area() {
        return keep(C.OGR_G_Area(pointer()));
    }

    /**
     * A new point at the centroid.
     */
    public Geometry Centroid() {
        final Geometry centroid = new Geometry(ogr.wkbPoint);
        C.OGR_G_Centroid(pointer(), centroid.pointer());
        fence();
        return centroid;
    }

    public Geometry Clone() {
        return keep(owned(C.OGR_G_Clone(pointer())));
    }

    /**
     * A new geometry for the part shared with other; null when GDAL cannot compute it.
     */
    public Geometry Intersection(Geometry other) {
        final Pointer p = C.OGR_G_Intersection(pointer(), handle(other));
        Reference.reachabilityFence(other);
        return keep(owned(p));
    }

    /**
     * A new geometry of the points within distance (0 rebuilds a polygon's topology).
     */
    public Geometry Buffer(double distance) {
        return keep(owned(C.OGR_G_Buffer(pointer(), distance, 30)));
    }

    /**
     * Puts the bounds in envelope as minX, maxX, minY, maxY.
     */
    public void GetEnvelope(double[] envelope) {
        final double[] bounds = new double[4];
        C.OGR_G_GetEnvelope(pointer(), bounds);
        fence();
        System.arraycopy(bounds, 0, envelope, 0, 4);
    }

    public double GetX() {
        return keep(C.OGR_G_GetX(pointer(), 0));
    }

    public double GetY() {
        return keep(C.OGR_G_GetY(pointer(), 0));
    }

    /**
     * The points of a point or line, each {x, y}, or {x, y, z} for a 3-D geometry.
     */
    public double[][] GetPoints() {
        final Pointer g = pointer();
        final int count = C.OGR_G_GetPointCount(g);
        final int dimension = C.OGR_G_GetCoordinateDimension(g);
        final double[][] points = new double[count][];
        final double[] x = new double[1];
        final double[] y = new double[1];
        final double[] z = new double[1];
        for (int i = 0; i < count; i++) {
            C.OGR_G_GetPoint(g, i, x, y, z);
            points[i] = dimension == 3 ? new double[]{x[0], y[0], z[0]} : new double[]{x[0], y[0]};
        }
        fence();
        return points;
    }
}
