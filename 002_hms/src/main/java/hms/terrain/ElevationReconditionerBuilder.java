/*
 * Holds the base raster path and the list of reconditioning layers and builds an
 * ElevationReconditioner from them.
 */
package hms.terrain;

import java.util.List;

public class ElevationReconditionerBuilder {
    
    String basePath;
    
    List layers;

    public ElevationReconditionerBuilder withBasePath(String basePath) {
        this.basePath = basePath;
        return this;
    }

    public ElevationReconditionerBuilder withLayers(List layers) {
        this.layers = layers;
        return this;
    }

    public ElevationReconditioner build() {
        // Both values are required, and a missing one throws IllegalArgumentException. The list's
        // contents are not checked here, so an empty list builds a reconditioner whose recondition
        // returns null.
        if (basePath == null) {
            throw new IllegalArgumentException(
                    "Path to base elevation must be specified");
        }
        if (layers == null) {
            throw new IllegalArgumentException(
                    "Reconditioner layers must be provided");
        }
        return new ElevationReconditioner(this);
    }
    
}
