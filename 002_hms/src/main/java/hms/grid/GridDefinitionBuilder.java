/*
 * Collects grid parameters, with NaN and Integer.MIN_VALUE marking unset values. build refuses to
 * make a GridDefinition until both origins, both cell sizes and positive counts are given; the CRS
 * is not checked and may stay null.
 */
package hms.grid;

public class GridDefinitionBuilder {

  double originX = Double.NaN;
  double originY = Double.NaN;
  /**
   * An explicitly set NaN counts as not provided, while zero or infinite cell sizes pass the
   * checks.
   */
  double dx = Double.NaN;
  double dy = Double.NaN;
  int nx = Integer.MIN_VALUE;
  int ny = Integer.MIN_VALUE;
  String crs;

  public GridDefinitionBuilder setOriginX(double originX) {
    this.originX = originX;
    return this;
  }

  public GridDefinitionBuilder setOriginY(double originY) {
    this.originY = originY;
    return this;
  }

  public GridDefinitionBuilder setDx(double dx) {
    this.dx = dx;
    return this;
  }

  public GridDefinitionBuilder setDy(double dy) {
    this.dy = dy;
    return this;
  }

  public GridDefinitionBuilder setNx(int nx) {
    this.nx = nx;
    return this;
  }

  public GridDefinitionBuilder setNy(int ny) {
    this.ny = ny;
    return this;
  }

  public GridDefinitionBuilder setCrs(String crs) {
    this.crs = crs;
    return this;
  }

  public GridDefinition build() {
    if (Double.isNaN(originX)) {
      throw new IllegalArgumentException("Origin X must be provided");
    }
    if (Double.isNaN(originY)) {
      throw new IllegalArgumentException("Origin Y must be provided");
    }
    if (Double.isNaN(dx)) {
      throw new IllegalArgumentException("Dx must be provided");
    }
    if (Double.isNaN(dy)) {
      throw new IllegalArgumentException("Dy must be provided");
    }
    // Zero or negative counts are rejected, so the unset MIN_VALUE is caught by the same test.
    if (nx <= 0) {
      throw new IllegalArgumentException("Nx invalid");
    }
    if (ny <= 0) {
      throw new IllegalArgumentException("Ny invalid");
    }
    return new GridDefinition(this);
  }

}
