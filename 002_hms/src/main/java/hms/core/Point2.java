package hms.core;

import java.util.ArrayList;
import java.util.List;

import org.gdal.osr.SpatialReference;

/**
 * A point in two-dimensional space. It is tied to a SpatialReference
 * for measurement in some certain units.
 *
 */
public class Point2 {

  private double x;
  private double y;
  private SpatialReference spatialReference;

  /**
   * Create a point in space. The spatialReference associated with this point
   * is specified.
   *
   * @param x
   * @param y
   * @param spatialReference
   */
  public Point2(final double x, final double y,
      final SpatialReference spatialReference) {
    this.x = x;
    this.y = y;
    this.spatialReference = spatialReference;
  }

  /**
   * Create a point without a spatial reference.
   *
   * @param x
   * @param y
   */
  public Point2(final double x, final double y) {
    this(x, y, null);
  }

  /**
   * An empty point.
   */
  public Point2() {
    // -Float.MAX_VALUE in both coordinates marks an empty point, the same sentinel Angle uses.
    this(-Float.MAX_VALUE, -Float.MAX_VALUE, null);
  }

  /**
   * Get a text version of this point's X and Y values.
   *
   * @return
   */
  @Override
  public String toString() {
    final StringBuilder buffer = new StringBuilder();
    // There is no separator between the values: (1, 2) prints "X=1.0Y=2.0".
    buffer.append("X=");
    buffer.append(Double.toString(getX()));
    buffer.append("Y=");
    buffer.append(Double.toString(getY()));
    return buffer.toString();
  }

  @Override
  public boolean equals(final Object target) {
    if (target == null) {
      return false;
    }
    try {
      final Point2 targetPoint = (Point2) target;
      // Coordinates must match exactly, with no tolerance.
      if (getX() != targetPoint.getX() || getY() != targetPoint.getY()) {
        return false;
      }

      // Both references must be null, or GDAL IsSame must report them equal.
      if (getSpatialReference() == null && targetPoint.getSpatialReference() == null) {
        return true;
      } else if(getSpatialReference() == null || targetPoint.getSpatialReference() == null) {
        return false;
      }
      return getSpatialReference().IsSame(targetPoint.getSpatialReference()) == 1;
    } catch (ClassCastException ex) {
      // Non-Point2 targets fall back to identity comparison.
      return super.equals(target);
    }
  }

  public double getX() {
    return x;
  }

  public void setX(final double x) {
    this.x = x;
  }

  public double getY() {
    return y;
  }

  public void setY(final double y) {
    this.y = y;
  }

  /**
   * Set the X,Y value.
   *
   * @param x
   * @param y
   */
  public void setXY(final double x, final double y) {
    setX(x);
    setY(y);
  }

  public SpatialReference getSpatialReference() {
    return spatialReference;
  }
  
  public static List fromCoordinateArray(final double[][] coordinates) {
    // Each row needs at least two entries, and extra entries are ignored. The resulting points
    // have no spatial reference.
    final List points = new ArrayList(coordinates.length);
    for (int i = 0; i < coordinates.length; i++) {
      points.add(new Point2(coordinates[i][0], coordinates[i][1]));
    }
    return points;
  }

}
