/*
 * Assembles a FloatRaster either from the plain setters or from an hms.terrain.raster.Grid
 * geometry, Metadata and a single band, translating the geometry into a GridDefinition. Setter
 * order matters: withData fixes the band count at one, so a later setBands overrides it.
 */
package hms.grid;

import hms.terrain.raster.Grid;

public class FloatRasterBuilder {

  GridDefinition grid;
  int bands;
  float[] data;
  boolean hasData;
  /**
   * A NaN no-data value can only be detected with Float.isNaN.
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
    this.data = data;
    hasData = true;
    return this;
  }

  public FloatRasterBuilder setNoData(float noData) {
    this.noData = noData;
    return this;
  }

  /** The grid as 001's hms.terrain.raster.Grid gives it (FloatRaster.getGeometry). */
  public FloatRasterBuilder withGeometry(Grid geometry) {
    // GridDefinitionBuilder.build throws IllegalArgumentException if the Grid yields NaN origins
    // or cell sizes, or column or row counts that are not positive.
    return setGrid(GridDefinition.builder()
        .setOriginX(geometry.getOriginX()).setOriginY(geometry.getOriginY())
        .setDx(geometry.getCellWidth()).setDy(geometry.getCellHeight())
        .setNx(geometry.getColumns()).setNy(geometry.getRows())
        .setCrs(geometry.getProjection())
        .build());
  }

  public FloatRasterBuilder withMetadata(FloatRaster.Metadata metadata) {
    return setNoData(metadata.noData());
  }

  /** One band of values. */
  public FloatRasterBuilder withData(float[] band) {
    setBands(1);
    return setData(band);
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
