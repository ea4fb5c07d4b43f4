/*
 * Provides a writable float raster: create makes a raster filled with no-data, setBand overwrites
 * one band in the shared array, and toRaster snapshots the current cells into a new FloatRaster.
 */
package hms.grid;

public class MutableFloatRaster extends FloatRaster {

  private MutableFloatRaster(FloatRasterBuilder builder) {
    super(builder);
  }

  public static MutableFloatRaster create(GridDefinition grid, int bands) {
    FloatRasterBuilder builder = FloatRaster.builder().setGrid(grid).setBands(bands);
    return new MutableFloatRaster(builder);
  }

  public static MutableFloatRaster create(GridDefinition grid, int bands, float noData) {
    FloatRasterBuilder builder = FloatRaster.builder().setGrid(grid).setBands(bands).setNoData(noData);
    return new MutableFloatRaster(builder);
  }

  public void setBand(float[] band, int bandIndex) {
    int offset = cellsPerBand * (bandIndex - 1);
    System.arraycopy(band, 0, data, offset, cellsPerBand);
  }

  public FloatRaster toRaster() {
    // The builder copies data, so later setBand calls do not change the returned raster.
    return FloatRaster.builder()
        .setGrid(getGrid())
        .setBands(getBands())
        .setData(data)
        .setNoData(getNoDataValue())
        .build();
  }
}
