/*
 * Collects the path, grid definition and no-data value for a GeoTiffGridWriter, whose constructor
 * reads these package-private fields directly.
 */
package hms.grid.io;

import hms.terrain.raster.Grid;

public class GeoTiffWriterBuilder {

    String path;
    Grid gridDefinition;
    /**
     * Used as the no-data value when withNoDataValue is never called.
     */
    double noDataValue = Double.NaN;

    public GeoTiffWriterBuilder withPath(String pathToFile) {
        this.path = pathToFile;
        return this;
    }

    public GeoTiffWriterBuilder withGridDefinition(Grid gridDefinition) {
        this.gridDefinition = gridDefinition;
        return this;
    }

    public GeoTiffWriterBuilder withNoDataValue(double noDataValue) {
        this.noDataValue = noDataValue;
        return this;
    }

    public GeoTiffGridWriter build() {
        // Both checks run before the writer deletes or creates any file.
        if (path == null) {
            throw new IllegalArgumentException("pathToFile must be provided");
        }
        if (gridDefinition == null) {
            throw new IllegalArgumentException("gridDefinition must be provided");
        }
        return new GeoTiffGridWriter(this);
    }
}
