/*
 * Describes a regular grid: origin, signed cell sizes dx and dy, cell counts nx and ny, and a CRS
 * string, with the far corner derived once at construction. cellIndex maps a point to the
 * row-major index the raster classes use for their band arrays, getEnvelope gives normalized
 * bounds, and equality compares every numeric field plus the CRS through SpatialReferenceUtils.
 */
package hms.grid;

import java.util.Objects;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;

import hms.core.spatial.SpatialReferenceUtils;

public class GridDefinition {

  private final double originX;
  private final double originY;
  private final double maxX;
  private final double maxY;
  private final double dx;
  private final double dy;
  private final int nx;
  private final int ny;
  private final String crs;

  GridDefinition(GridDefinitionBuilder builder) {
    this.originX = builder.originX;
    this.originY = builder.originY;
    this.dx = builder.dx;
    this.dy = builder.dy;
    this.nx = builder.nx;
    this.ny = builder.ny;
    this.crs = builder.crs;
    // The far corner follows the sign of the cell size: originY 500, dy -10, ny 5 gives maxY 450,
    // below the origin.
    this.maxX = originX + (dx * nx);
    this.maxY = originY + (dy * ny);
  }

  public static GridDefinitionBuilder builder() {
    return new GridDefinitionBuilder();
  }

  public double getOriginX() {
    return originX;
  }

  public double getOriginY() {
    return originY;
  }

  public double getMaxX() {
    return maxX;
  }

  public double getMaxY() {
    return maxY;
  }

  public double getDx() {
    return dx;
  }

  public double getDy() {
    return dy;
  }

  public int getNx() {
    return nx;
  }

  public int getNy() {
    return ny;
  }

  public String getCrs() {
    return crs;
  }

  // Returns the row-major cell index, or Integer.MIN_VALUE if the point lies outside the grid
  public int cellIndex(double x, double y) {
    if (x < originX || x > maxX) {
      return Integer.MIN_VALUE;
    }
    // With negative dy a valid y runs from maxY up to originY; with positive dy it runs from
    // originY up to maxY.
    if (Math.signum(dy) == -1 && (y > originY || y < maxY)) {
      return Integer.MIN_VALUE;
    }
    if (Math.signum(dy) == 1 && (y < originY || y > maxY)) {
      return Integer.MIN_VALUE;
    }
    // Truncation picks the cell: originY 500, dy -10, y 475 gives row 2; a point on the far edge
    // (maxX or maxY) lies in the last column or row.
    int row = Math.min((int) ((y - originY) / dy), ny - 1);
    int col = Math.min((int) ((x - originX) / dx), nx - 1);
    // With nx 4, row 2 and column 3 give index 2 × 4 + 3 = 11.
    return row * nx + col;
  }

  public Envelope getEnvelope() {
    Geometry p = new GeometryFactory().createPolygon(new Coordinate[]{
        new Coordinate(originX, originY),
        new Coordinate(maxX, originY),
        new Coordinate(maxX, maxY),
        new Coordinate(originX, maxY),
        new Coordinate(originX, originY)

    });

    // The envelope orders min and max itself, so a negative dy still yields minY below maxY.
    return p.getEnvelopeInternal();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    GridDefinition that = (GridDefinition) o;
    // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0.
    return Double.compare(that.originX, originX) == 0 &&
        Double.compare(that.originY, originY) == 0 &&
        Double.compare(that.maxX, maxX) == 0 &&
        Double.compare(that.maxY, maxY) == 0 &&
        Double.compare(that.dx, dx) == 0 &&
        Double.compare(that.dy, dy) == 0 &&
        nx == that.nx &&
        ny == that.ny &&
        SpatialReferenceUtils.crsEquals(crs, that.crs);
  }

  @Override
  public int hashCode() {
    // Leaving the CRS out of the hash keeps equal grids hashing alike whatever strings crsEquals
    // accepts as matching.
    return Objects.hash(originX, originY, maxX, maxY, dx, dy, nx, ny);
  }
}
