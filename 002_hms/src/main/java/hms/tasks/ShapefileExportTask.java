/*
 * Copies one named layer from an OGR-readable features source into a new ESRI Shapefile at the
 * destination path. The native GDAL libraries are loaded once, when the class initializes, and run
 * only delegates to export.
 */
package hms.tasks;

import java.nio.file.Path;
import java.util.Objects;

import org.gdal.ogr.DataSource;
import org.gdal.ogr.Layer;
import org.gdal.ogr.ogr;

import hms.NativeLoader;

public class ShapefileExportTask implements Runnable {
    static {
        NativeLoader.load();
    }

    private Path features;
    private String layerName;
    private Path destination;

    ShapefileExportTask(ShapefileExportBuilder builder) {
        this.features = builder.features;
        this.layerName = builder.layerName;
        this.destination = builder.destination;
    }

    public static ShapefileExportBuilder builder() {
        return new ShapefileExportBuilder();
    }

    public void export() {
        DataSource sourceDS = ogr.Open(features.toString());
        try {
            Layer layer = sourceDS.GetLayer(layerName);

            DataSource outputDS;
            // Only a destination whose path text ends in "shp" gets a data source; any other
            // ending leaves it null, so requireNonNull throws.
            if (destination.toString().endsWith("shp")) {
                outputDS = ogr.GetDriverByName("ESRI Shapefile").CreateDataSource(destination.toString());
            } else {
                outputDS = null;
            }
            Objects.requireNonNull(outputDS, "Could not construct output DataSource");

            try {
                outputDS.CopyLayer(layer, layerName);
                // Flushing before delete writes the copied features out, and the nested finally
                // blocks release the output and then the source even when copying throws.
                outputDS.FlushCache();
            } finally {
                outputDS.delete();
            }
        } finally {
            if (sourceDS != null) {
                sourceDS.delete();
            }
        }
    }

    @Override
    public void run() {
        export();
    }
}
