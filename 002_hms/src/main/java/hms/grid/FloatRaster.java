package hms.grid;

import java.util.Arrays;

import org.locationtech.jts.geom.Envelope;
import hms.terrain.raster.Grid;

/**
 * Holds every band in one array, band 1 first; each band is nx*ny cells.
 */
public class FloatRaster  {

  private final GridDefinition grid;
  private final int bands;
  final int cellsPerBand;
  final float[] data;
  private final float noData;

  FloatRaster(FloatRasterBuilder builder) {
    this.grid = builder.grid;
    this.bands = builder.bands;
    this.cellsPerBand = grid.getNx() * grid.getNy();
    this.data = new float[bands * cellsPerBand];
    this.noData = builder.noData;
    // Filling first leaves every cell at no-data when no data is supplied.
    Arrays.fill(data, noData);
    if (builder.hasData) {
      // Supplied data must hold at least bands*nx*ny values.
      System.arraycopy(builder.data, 0, data, 0, data.length);
    }
  }

  public static FloatRasterBuilder builder() {
    return new FloatRasterBuilder();
  }

  public GridDefinition getGrid() {
    return grid;
  }

  // bandIndex is 1-based
  public float[] getBand(int bandIndex) {
    // With 6 cells per band, band 2 starts at offset 6; a copy is returned.
    int offset = cellsPerBand * (bandIndex - 1);
    float[] band = new float[cellsPerBand];
    System.arraycopy(data, offset, band, 0, cellsPerBand);
    return band;
  }

  /**
   * Returns ny rows of nx columns; with nx 3, band[4] lands in matrix[1][1].
   */
  public float[][] getBandMatrix(int bandIndex) {

    float[] band = getBand(bandIndex);
    final int nx = getGrid().getNx();
    final int ny = getGrid().getNy();

    int index = 0;
    float[][] matrix = new float[ny][nx];
    for (int row = 0; row < ny; row++) {
      for (int col = 0; col < nx; col++) {
        matrix[row][col] = band[index];
        index++;
      }
    }

    return matrix;
  }

  public Envelope getEnvelope() {
    return grid.getEnvelope();
  }

  public int getBands() {
    return bands;
  }

  public float getNoDataValue() {
    return noData;
  }

  // The forms 001's callers use (its rasters are these): band bandIndex (1-based)
  public float[] getData(int bandIndex) {
    return getBand(bandIndex);
  }

  // The value of cell index (row * nx + column) in band bandIndex (1-based)
  public double getValue(int index, int bandIndex) {
    return data[cellsPerBand * (bandIndex - 1) + index];
  }

  /** What describes the values beyond the grid: the no-data value. */
  public record Metadata(float noData) {
  }

  public Metadata getMetadata() {
    return new Metadata(noData);
  }

  // The grid as 001's hms.terrain.raster.Grid: same origin, signed cell sizes, size and CRS
  public Grid getGeometry() {
    return Grid.builder()
        .originX(grid.getOriginX()).originY(grid.getOriginY())
        .cellWidth(grid.getDx()).cellHeight(grid.getDy())
        .columns(grid.getNx()).rows(grid.getNy())
        .projection(grid.getCrs())
        .build();
  }
}
