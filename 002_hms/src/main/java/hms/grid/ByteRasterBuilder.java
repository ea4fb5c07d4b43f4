/*
 * Collects the grid, band count, optional data and a no-data value (default -99) for ByteRaster;
 * build rejects a missing grid or zero bands.
 */
package hms.grid;

public class ByteRasterBuilder {

  GridDefinition grid;
  int bands;
  byte[] data;
  boolean hasData;
  byte noData = -99;

  public ByteRasterBuilder setGrid(GridDefinition grid) {
    this.grid = grid;
    return this;
  }

  public ByteRasterBuilder setBands(int bands) {
    this.bands = bands;
    return this;
  }

  public ByteRasterBuilder setData(byte[] data) {
    // Only the reference is kept; the array is copied when the raster is built, so later edits to
    // it do not reach the raster.
    this.data = data;
    hasData = true;
    return this;
  }

  public ByteRasterBuilder setNoData(byte noData) {
    this.noData = noData;
    return this;
  }

  public ByteRaster build() {
    if (grid == null) {
      throw new IllegalStateException("Grid definition must be provided");
    }
    if (bands == 0) {
      throw new IllegalStateException("Number of bands must non-zero");
    }
    return new ByteRaster(this);
  }

}
