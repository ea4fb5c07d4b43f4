/*
 * Provides a writable short raster, created filled with the default no-data value -9999, whose
 * bands can be set from a flat array or from a matrix of ny rows by nx columns.
 */
package hms.grid;

public class MutableShortRaster extends ShortRaster {

  private MutableShortRaster(ShortRasterBuilder builder) {
    super(builder);
  }

  public static MutableShortRaster create(GridDefinition grid, int bands) {
    ShortRasterBuilder builder = ShortRaster.builder().setGrid(grid).setBands(bands);
    return new MutableShortRaster(builder);
  }

  public void setBand(short[] band, int bandIndex) {
    int offset = cellsPerBand * (bandIndex - 1);
    System.arraycopy(band, 0, data, offset, cellsPerBand);
  }

  public void setBand(short[][] matrix, int bandIndex) {

    final int nx = getGrid().getNx();
    final int ny = getGrid().getNy();
    short[] band = new short[cellsPerBand];

    int index = 0;
    for (int row = 0; row < ny; row++) {
      for (int col = 0; col < nx; col++) {
        // Rows are flattened in order: with nx 3, matrix[1][2] lands at index 5; a matrix smaller
        // than ny × nx throws.
        band[index] = matrix[row][col];
        index++;
      }
    }
    setBand(band, bandIndex);
  }

}
