/*
 * Holds a multi-band grid of short cells in one flat array, band after band, each band row-major
 * over its GridDefinition. Builder data is copied in and getBand returns copies, while
 * MutableShortRaster writes the array in place.
 */
package hms.grid;

import java.util.Arrays;

public class ShortRaster implements Cloneable {

  private final GridDefinition grid;
  private final int bands;
  final int cellsPerBand;
  final short[] data;
  private final short noData;

  ShortRaster(ShortRasterBuilder builder) {
    this.grid = builder.grid;
    this.bands = builder.bands;
    this.cellsPerBand = grid.getNx() * grid.getNy();
    this.data = new short[bands * cellsPerBand];
    this.noData = builder.noData;
    Arrays.fill(data, noData);
    if (builder.hasData) {
      System.arraycopy(builder.data, 0, data, 0, data.length);
    }
  }

  public static ShortRasterBuilder builder() {
    return new ShortRasterBuilder();
  }

  public GridDefinition getGrid() {
    return grid;
  }

  // bandIndex is 1-based
  public short[] getBand(int bandIndex) {
    // Band 3 of a 2×5 grid starts at offset 20.
    int offset = cellsPerBand * (bandIndex - 1);
    short[] band = new short[cellsPerBand];
    System.arraycopy(data, offset, band, 0, cellsPerBand);
    return band;
  }

  public int getBands() {
    return bands;
  }

  public short getNoDataValue() {
    return noData;
  }
}
