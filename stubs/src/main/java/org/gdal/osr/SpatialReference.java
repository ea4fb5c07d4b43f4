/*
 * Replacement of GDAL's Java binding over the C library (libgdal) through JNA, written from the
 * project's own calls: a spatial reference system (OGRSpatialReferenceH). GDAL parses, compares
 * and writes the definitions.
 */
package org.gdal.osr;

import static org.gdal.jna.GdalLibrary.C;

import com.sun.jna.Memory;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import java.lang.ref.Reference;
import java.nio.charset.StandardCharsets;

import org.gdal.jna.GdalLibrary;
import org.gdal.jna.NativeObject;

public class SpatialReference extends NativeObject {

    /**
     * An empty reference.
     */
    public SpatialReference() {
        this((String) null);
    }

    /**
     * A reference read from WKT (an empty text gives an empty reference).
     */
    public SpatialReference(String wkt) {
        super(create(wkt), C::OSRRelease);
    }

    SpatialReference(Pointer pointer) {
        super(pointer, C::OSRRelease);
    }

    /**
     * A reference that belongs to owner (a layer's).
     */
    public SpatialReference(Pointer pointer, Object owner) {
        super(pointer, owner);
    }

    private static Pointer create(String wkt) {
        C.CPLErrorReset();
        final Pointer p = C.OSRNewSpatialReference(wkt);
        if (p == null) {
            throw new IllegalArgumentException(GdalLibrary.lastError("Invalid spatial reference: " + wkt));
        }
        // OAMS_TRADITIONAL_GIS_ORDER: x is easting or longitude, as the program's geometries and
        // GDAL's layers take it, whatever axis order the definition states.
        C.OSRSetAxisMappingStrategy(p, 0);
        return p;
    }

    /**
     * Replaces the definition by the one in wkt; returns the OGR error code (0 on success).
     */
    public int ImportFromWkt(String wkt) {
        final byte[] bytes = wkt.getBytes(StandardCharsets.UTF_8);
        final Memory text = new Memory(bytes.length + 1);
        text.write(0, bytes, 0, bytes.length);
        text.setByte(bytes.length, (byte) 0);
        return keep(C.OSRImportFromWkt(pointer(), new PointerByReference(text)));
    }

    public int ImportFromEPSG(int code) {
        return keep(C.OSRImportFromEPSG(pointer(), code));
    }

    public String ExportToWkt() {
        final PointerByReference out = new PointerByReference();
        C.OSRExportToWkt(pointer(), out);
        return keep(GdalLibrary.takeString(out));
    }

    public String ExportToPrettyWkt() {
        final PointerByReference out = new PointerByReference();
        C.OSRExportToPrettyWkt(pointer(), out, 0);
        return keep(GdalLibrary.takeString(out));
    }

    /**
     * 1 when both describe the same system, else 0.
     */
    public int IsSame(SpatialReference other) {
        final int same = C.OSRIsSame(pointer(), handle(other));
        Reference.reachabilityFence(other);
        return keep(same);
    }

    /**
     * A new reference holding the geographic system beneath this one.
     */
    public SpatialReference CloneGeogCS() {
        final Pointer p = C.OSRCloneGeogCS(pointer());
        fence();
        return p == null ? null : new SpatialReference(p);
    }

    public String GetLinearUnitsName() {
        final PointerByReference name = new PointerByReference();
        C.OSRGetLinearUnits(pointer(), name);
        // The name belongs to the reference.
        final Pointer p = name.getValue();
        return keep(p == null ? null : p.getString(0, "UTF-8"));
    }

    /**
     * The definition as indented WKT.
     */
    @Override
    public String toString() {
        return ExportToPrettyWkt();
    }
}
