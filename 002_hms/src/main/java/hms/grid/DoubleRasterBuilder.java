/*
 * Collects the grid, band count, optional data and a no-data value defaulting to NaN, then builds
 * a DoubleRaster after checking for a grid and a non-zero band count.
 */
package hms.grid;

public class DoubleRasterBuilder {

  GridDefinition grid;
  int bands;
  double[] data;
  boolean hasData;
  double noData = Double.NaN;

  public DoubleRasterBuilder setGrid(GridDefinition grid) {
    this.grid = grid;
    return this;
  }

  public DoubleRasterBuilder setBands(int bands) {
    this.bands = bands;
    return this;
  }

  public DoubleRasterBuilder setData(double[] data) {
    this.data = data;
    hasData = true;
    return this;
  }

  public DoubleRasterBuilder setNoData(double noData) {
    this.noData = noData;
    return this;
  }

  public DoubleRaster build() {
    if (grid == null) {
      throw new IllegalStateException("Grid definition must be provided");
    }
    // Only zero is rejected here; a negative count fails when the raster allocates its array.
    if (bands == 0) {
      throw new IllegalStateException("Number of bands must non-zero");
    }
    return new DoubleRaster(this);
  }

}
