/*
 * Provides a writable byte raster: create makes a raster filled with no-data, setBand overwrites
 * one band in the shared array, and toRaster snapshots the current cells into a new ByteRaster.
 */
package hms.grid;

public class MutableByteRaster extends ByteRaster {

  private MutableByteRaster(ByteRasterBuilder builder) {
    super(builder);
  }

  public static MutableByteRaster create(GridDefinition grid, int bands) {
    ByteRasterBuilder builder = ByteRaster.builder().setGrid(grid).setBands(bands);
    // Calling the constructor directly skips build's checks, so a null grid throws
    // NullPointerException in the constructor.
    return new MutableByteRaster(builder);
  }

  public static MutableByteRaster create(GridDefinition grid, int bands, byte noData) {
    ByteRasterBuilder builder = ByteRaster.builder().setGrid(grid).setBands(bands).setNoData(noData);
    return new MutableByteRaster(builder);
  }

  public void setBand(byte[] band, int bandIndex) {
    int offset = cellsPerBand * (bandIndex - 1);
    System.arraycopy(band, 0, data, offset, cellsPerBand);
  }

  public ByteRaster toRaster() {
    return ByteRaster.builder()
        .setGrid(getGrid())
        .setBands(getBands())
        .setData(data)
        .setNoData(getNoDataValue())
        .build();
  }

}
