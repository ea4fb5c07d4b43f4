/*
 * Stores a multi-band byte grid in one flat array, band after band, each band in row-major order
 * over its GridDefinition. The constructor copies the builder's data and getBand returns copies,
 * while MutableByteRaster writes the package-visible array directly.
 */
package hms.grid;

import java.util.Arrays;

import org.locationtech.jts.geom.Envelope;

public class ByteRaster  {

  private final GridDefinition grid;
  private final int bands;
  final int cellsPerBand;
  final byte[] data;
  private final byte noData;

  ByteRaster(ByteRasterBuilder builder) {
    this.grid = builder.grid;
    this.bands = builder.bands;
    this.cellsPerBand = grid.getNx() * grid.getNy();
    this.data = new byte[bands * cellsPerBand];
    this.noData = builder.noData;
    // Cells start as no-data; supplied data must hold at least bands × nx × ny values or arraycopy
    // throws.
    Arrays.fill(data, noData);
    if (builder.hasData) {
      System.arraycopy(builder.data, 0, data, 0, data.length);
    }
  }

  public static ByteRasterBuilder builder() {
    return new ByteRasterBuilder();
  }

  public GridDefinition getGrid() {
    return grid;
  }

  // bandIndex is 1-based
  public byte[] getBand(int bandIndex) {
    // Band 2 of a 3×4 grid starts at offset 12; index 0 or one past getBands() makes arraycopy
    // throw.
    int offset = cellsPerBand * (bandIndex - 1);
    byte[] band = new byte[cellsPerBand];
    System.arraycopy(data, offset, band, 0, cellsPerBand);
    return band;
  }

  public Envelope getEnvelope() {
    return grid.getEnvelope();
  }

  public int getBands() {
    return bands;
  }

  public byte getNoDataValue() {
    return noData;
  }
}
