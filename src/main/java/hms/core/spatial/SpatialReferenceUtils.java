package hms.core.spatial;

import java.util.Objects;

import javax.measure.MetricPrefix;
import javax.measure.Unit;
import javax.measure.quantity.Length;

import hec.heclib.grid.GridInfo;

import org.gdal.gdal.Dataset;
import org.gdal.gdal.gdal;
import org.gdal.osr.SpatialReference;

import si.uom.NonSI;
import systems.uom.common.USCustomary;
import tech.units.indriya.unit.Units;

/**
 * Static helpers for coordinate reference systems given as WKT: their linear unit, EPSG code and
 * comparison. The unit is read from the WKT (the UNIT or LENGTHUNIT of the projected system: its
 * metres per unit); a geographic system gives degrees.
 */
public final class SpatialReferenceUtils {

    private static final double FOOT = 0.3048;
    private static final double US_SURVEY_FOOT = 1200.0 / 3937.0;

    private SpatialReferenceUtils() {
    }

    /** Metres per linear unit of the system; NaN for a geographic system. */
    public static double getLinearUnits(String wkt) {
        Wkt crs = horizontal(wkt);
        if (crs.is("GEOGCS", "GEOGCRS", "GEOGRAPHICCRS", "GEODCRS", "GEODETICCRS")) {
            return Double.NaN;
        }
        Wkt unit = crs.child("UNIT", "LENGTHUNIT");
        if (unit == null) {
            Wkt cs = crs;
            for (Wkt axis : cs.children) {
                if (axis.is("AXIS") && axis.child("LENGTHUNIT", "UNIT") != null) {
                    unit = axis.child("LENGTHUNIT", "UNIT");
                    break;
                }
            }
        }
        if (unit == null || unit.values.size() < 2) {
            throw new IllegalArgumentException("No linear unit in " + wkt);
        }
        return Double.parseDouble(unit.values.get(1));
    }

    /** Metres per linear unit of the system, as getLinearUnits (GridCellComputer scales a length from one system to another by their ratio). */
    public static double getUnitsPerMeter(String wkt) {
        return getLinearUnits(wkt);
    }

    /** The linear unit of the system (metre, foot, US survey foot...); degrees if geographic. */
    @SuppressWarnings("unchecked")
    public static Unit<Length> getLinearUnit(String wkt) {
        double factor = getLinearUnits(wkt);
        if (Double.isNaN(factor)) {
            return (Unit<Length>) (Unit<?>) NonSI.DEGREE_ANGLE;
        }
        if (factor == 1.0) {
            return Units.METRE;
        }
        if (Math.abs(factor - FOOT) < 1e-12) {
            return USCustomary.FOOT;
        }
        if (Math.abs(factor - US_SURVEY_FOOT) < 1e-12) {
            return USCustomary.FOOT_SURVEY;
        }
        if (factor == 1000.0) {
            return MetricPrefix.KILO(Units.METRE);
        }
        return Units.METRE.multiply(factor);
    }

    /** The unit of a system's elevations: its linear unit; metres in a geographic system, which has none. */
    public static Unit<Length> getElevationUnit(String wkt) {
        return Double.isNaN(getLinearUnits(wkt)) ? Units.METRE : getLinearUnit(wkt);
    }

    public static Unit<Length> toUnit(String wkt) {
        return getLinearUnit(wkt);
    }

    public static Unit<Length> getUnit(String wkt) {
        return getLinearUnit(wkt);
    }

    public static Unit<Length> getLengthUnit(String wkt) {
        return getLinearUnit(wkt);
    }

    public static Unit<Length> getHorizontalUnit(String wkt) {
        return getLinearUnit(wkt);
    }

    /** The linear unit of the system, or null when the WKT gives none. */
    public static Unit<Length> parseUnit(String wkt) {
        try {
            return getLinearUnit(wkt);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The EPSG code of the system, or 0 when the WKT names none. */
    public static int getSrid(String wkt) {
        Wkt crs = Wkt.parse(wkt);
        if (crs == null) {
            return 0;
        }
        Wkt id = crs.child("AUTHORITY", "ID");
        if (id == null || id.values.size() < 2 || !id.values.get(0).equalsIgnoreCase("EPSG")) {
            return 0;
        }
        try {
            return Integer.parseInt(id.values.get(1).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** True when the text is the WKT of a coordinate reference system. */
    public static boolean isValidProjection(String wkt) {
        Wkt crs = Wkt.parse(wkt);
        return crs != null && crs.keyword.toUpperCase().matches(".*(CS|CRS)");
    }

    /**
     * True when both describe the same system (compared by GDAL), or both are empty.
     */
    public static boolean crsEquals(String a, String b) {
        boolean aEmpty = a == null || a.isBlank();
        boolean bEmpty = b == null || b.isBlank();
        if (aEmpty || bEmpty) {
            return aEmpty == bEmpty;
        }
        if (a.equals(b)) {
            return true;
        }
        SpatialReference first = new SpatialReference(a);
        SpatialReference second = new SpatialReference(b);
        try {
            return first.IsSame(second) == 1;
        } finally {
            first.delete();
            second.delete();
        }
    }

    public static boolean isSameSrs(String a, String b) {
        return crsEquals(a, b);
    }

    public static boolean isSameProjection(String a, String b) {
        return crsEquals(a, b);
    }

    /** The coordinate system (WKT) of a raster file, or null when it has none. */
    public static String readWkt(String path) {
        Dataset dataset = gdal.Open(path);
        if (dataset == null) {
            return null;
        }
        try {
            String wkt = dataset.GetProjection();
            return wkt == null || wkt.isEmpty() ? null : wkt;
        } finally {
            dataset.delete();
        }
    }

    public static String projectionFromFile(String path) {
        return readWkt(path);
    }

    /** True when the grid record names no coordinate system. */
    public static boolean hasNoSpatialReference(GridInfo info) {
        String srs = info.getSpatialReferenceSystem();
        return srs == null || srs.isBlank();
    }

    /**
     * The WKT of a coordinate system given as WKT (returned as is) or as "EPSG:code".
     */
    public static String toWkt(String srs) {
        if (srs == null || Wkt.parse(srs) != null) {
            return srs;
        }
        String code = srs.trim();
        if (code.regionMatches(true, 0, "EPSG:", 0, 5)) {
            code = code.substring(5).trim();
        }
        return ProjectionNames.toWkt(Integer.parseInt(code));
    }

    /** The horizontal part of a system (the first member of a compound one). */
    private static Wkt horizontal(String wkt) {
        Wkt crs = Wkt.parse(wkt);
        if (crs == null) {
            throw new IllegalArgumentException("Not a coordinate system: " + wkt);
        }
        if (crs.is("COMPD_CS", "COMPOUNDCRS") && !crs.children.isEmpty()) {
            crs = crs.children.get(0);
        }
        return Objects.requireNonNull(crs);
    }
}
