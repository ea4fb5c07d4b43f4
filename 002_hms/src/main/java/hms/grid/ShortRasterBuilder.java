/*
 * Collects the grid, band count and a no-data value defaulting to -9999, which ShortRaster's
 * constructor reads.
 */
package hms.grid;

public class ShortRasterBuilder {

  GridDefinition grid;
  int bands;
  short[] data;
  boolean hasData;
  short noData = -9999;

  public ShortRasterBuilder setGrid(GridDefinition grid) {
    this.grid = grid;
    return this;
  }

  public ShortRasterBuilder setBands(int bands) {
    this.bands = bands;
    return this;
  }

}
