/*
 * Collects the source features path, the layer name and the destination path for a
 * ShapefileExportTask through chained setters. Each setter returns the builder, and build refuses
 * to create the task while any of the three is unset.
 */
package hms.tasks;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;

public class ShapefileExportBuilder {
    Path features;
    String layerName;
    Path destination;

    public ShapefileExportBuilder setFeatures(String features) {
        // Paths.get can throw InvalidPathException for a malformed string before build is ever
        // reached.
        this.features = Paths.get(features);
        return this;
    }

    public ShapefileExportBuilder setLayerName(String layerName) {
        this.layerName = layerName;
        return this;
    }

    public ShapefileExportBuilder setDestination(String destination) {
        this.destination = Paths.get(destination);
        return this;
    }

    public ShapefileExportTask build() {
        Objects.requireNonNull(features, "Path to features must not be null");
        Objects.requireNonNull(layerName, "Layer name must not be null");
        Objects.requireNonNull(destination, "Destination must not be null");
        return new ShapefileExportTask(this);
    }
}
