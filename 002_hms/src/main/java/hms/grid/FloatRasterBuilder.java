package hms.grid;

public class FloatRasterBuilder {

  GridDefinition grid;
  int bands;
  float[] data;
  boolean hasData;
  /**
   * NaN marks no-data by default, so test it with Float.isNaN, not ==.
   */
  float noData = Float.NaN;

  public FloatRasterBuilder setGrid(GridDefinition grid) {
    this.grid = grid;
    return this;
  }

  public FloatRasterBuilder setBands(int bands) {
    this.bands = bands;
    return this;
  }

  public FloatRasterBuilder setData(float[] data) {
    // Only the reference is kept; the raster copies it on build.
    this.data = data;
    hasData = true;
    return this;
  }

  public FloatRasterBuilder setNoData(float noData) {
    this.noData = noData;
    return this;
  }

  public FloatRaster build() {
    if (grid == null) {
      throw new IllegalStateException("Grid definition must be provided");
    }
    if (bands == 0) {
      throw new IllegalStateException("Number of bands must non-zero");
    }
    return new FloatRaster(this);
  }

}
