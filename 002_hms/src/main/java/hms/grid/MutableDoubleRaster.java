/*
 * Provides a writable double raster: create makes a raster filled with no-data, setBand overwrites
 * one band in the shared array, and toRaster snapshots the current cells into a new DoubleRaster.
 */
package hms.grid;

public class MutableDoubleRaster extends DoubleRaster {

  private MutableDoubleRaster(DoubleRasterBuilder builder) {
    super(builder);
  }

  public static MutableDoubleRaster create(GridDefinition grid, int bands) {
    DoubleRasterBuilder builder = DoubleRaster.builder().setGrid(grid).setBands(bands);
    return new MutableDoubleRaster(builder);
  }

  public static MutableDoubleRaster create(GridDefinition grid, int bands, double noData) {
    DoubleRasterBuilder builder = DoubleRaster.builder().setGrid(grid).setBands(bands).setNoData(noData);
    return new MutableDoubleRaster(builder);
  }

  public void setBand(double[] band, int bandIndex) {
    int offset = cellsPerBand * (bandIndex - 1);
    // bandIndex is 1-based; band must hold at least nx × ny values and bandIndex must lie within
    // getBands(), or arraycopy throws.
    System.arraycopy(band, 0, data, offset, cellsPerBand);
  }

  public DoubleRaster toRaster() {
    return DoubleRaster.builder()
        .setGrid(getGrid())
        .setBands(getBands())
        .setData(data)
        .setNoData(getNoDataValue())
        .build();
  }

}
