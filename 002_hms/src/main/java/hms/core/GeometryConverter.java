package hms.core;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryCollection;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.MultiLineString;
import org.locationtech.jts.geom.MultiPolygon;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.io.ParseException;
import org.locationtech.jts.io.WKBReader;
import org.locationtech.jts.io.WKBWriter;

/**
 * Utility class to convert between GDAL's OGR Geometry, JTS Geometry, and
 * other forms.
 *
 */
public class GeometryConverter {

  private static final Logger LOGGER =
      Logger.getLogger(GeometryConverter.class.getName());

  private GeometryConverter() {

  }

  /**
   * Convert a JTS Geometry to GDAL's OGR Geometry.
   *
   * @param g
   * @return
   */
  public static org.gdal.ogr.Geometry toGdal(final Geometry g) {
    // Z is written only if some coordinate has a non-NaN Z. Otherwise, or for an empty geometry,
    // 2D WKB is used, so NaN heights never reach GDAL.
    final Coordinate[] coordinates = g.getCoordinates();
    boolean hasZ = false;
    for (final Coordinate coordinate : coordinates) {
      if (!Double.isNaN(coordinate.getZ())) {
        hasZ = true;
        break;
      }
    }
    final int dim = hasZ ? 3 : 2;
    return org.gdal.ogr.Geometry.CreateFromWkb(new WKBWriter(dim).write(g));
  }

  /**
   * Convert a GDAL OGR Geometry into a JTS Geometry.
   *
   * @param geom
   * @return
   */
  public static Geometry fromGdal(final org.gdal.ogr.Geometry geom) {
    final WKBReader reader = new WKBReader();
    try {
      // The finally block deletes the native GDAL geometry on success and on failure, so the
      // caller must not use geom afterwards.
      return reader.read(geom.ExportToWkb());
    } catch (final ParseException e) {
      // A parse failure is logged and then surfaces as the IllegalStateException below.
      LOGGER.log(Level.SEVERE, e, e::getMessage);
    } finally {
      geom.delete();
    }
    throw new IllegalStateException("Conversion to JTS Geometry failed.");
  }

  /**
   * Convert a WKB (in byte form) to a JTS Geometry.
   *
   * @param wkb
   * @return
   */
  public static Geometry fromWkb(final byte[] wkb) {
    final WKBReader reader = new WKBReader();
    try {
      return reader.read(wkb);
    } catch (final ParseException e) {
      // The parse error is logged here, because the unchecked exception thrown next does not carry
      // it as a cause.
      LOGGER.log(Level.SEVERE, e, e::getMessage);
      throw new IllegalStateException("Conversion to JTS Geometry failed.");
    }
  }

  /**
   * Convert a JTS Geometry to a WKB (in byte form).
   *
   * @param g
   * @return
   */
  public static byte[] toWkb(final Geometry g) {
    // Uses the same dimension rule as toGdal: 3D only when some Z is not NaN.
    final Coordinate[] coordinates = g.getCoordinates();
    boolean hasZ = false;
    for (final Coordinate coordinate : coordinates) {
      if (!Double.isNaN(coordinate.getZ())) {
        hasZ = true;
        break;
      }
    }
    final int dim = hasZ ? 3 : 2;
    return new WKBWriter(dim).write(g);
  }

  /**
   * Return a list point lists based on a Geometry's coordinates.
   *
   * @param g
   * @return
   */
  public static List toPointLists(final Geometry g) {
    final List polylines = new ArrayList<>();
    // Multi-geometries are GeometryCollections in JTS, so each member gets its own list. A lone
    // Polygon puts all of its rings into one list. Z is dropped.
    if (g instanceof GeometryCollection) {
      final int n = g.getNumGeometries();
      for (int i = 0; i < n; i++) {
        polylines.add(
            Arrays.stream(g.getGeometryN(i).getCoordinates())
                .map(GeometryConverter::toPoint2D)
                .collect(Collectors.toList()));
      }
    } else {
      polylines.add(
          Arrays.stream(g.getCoordinates())
              .map(GeometryConverter::toPoint2D)
              .collect(Collectors.toList()));
    }
    return polylines;
  }

  /**
   * Convert a JTS coordinate to a Java AWT Point2D (x, y only).
   *
   * @param coordinate
   * @return
   */
  public static Point2D toPoint2D(final Coordinate coordinate) {
    return new Point2D.Double(coordinate.x, coordinate.y);
  }

  /**
   * Return a list of rings for the geom input.
   *
   * @param g
   * @return
   */
  public static List splitIntoRings(final Geometry g) {
    // Nested multi-geometries are flattened by recursion into a single list of rings.
    if ((g instanceof MultiPolygon) || (g instanceof MultiLineString)) {
      final List geoms = new ArrayList();
      final int n = g.getNumGeometries();
      for (int i = 0; i < n; i++) {
        geoms.addAll(splitIntoRings(g.getGeometryN(i)));
      }
      return geoms;
    } else if (g instanceof Polygon) {
      final Polygon polygon = (Polygon) g;
      final List geoms = new ArrayList();
      // The exterior ring always comes first, followed by interior rings in index order.
      geoms.add(polygon.getExteriorRing());
      final int n = polygon.getNumInteriorRing();
      for (int i = 0; i < n; i++) {
        geoms.add(polygon.getInteriorRingN(i));
      }
      return geoms;
    } else if (g instanceof LineString) {
      final List geoms = new ArrayList();
      geoms.add(g);
      return geoms;
    } else {
      // Points and plain GeometryCollections give an empty list, not an error.
      LOGGER.warning(() -> String.format("Geometry %s not recognized",
          g.getGeometryType()));
      return new ArrayList();
    }
  }
}
