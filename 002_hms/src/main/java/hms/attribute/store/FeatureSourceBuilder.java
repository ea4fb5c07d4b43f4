package hms.attribute.store;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;

public class FeatureSourceBuilder {
    Path path;
    String layerName;
    int layerIndex;
    String attributeName;
    Set filterValues;

    public FeatureSourceBuilder setPath(String path) {
        // Paths.get throws InvalidPathException for strings that are not valid paths.
        this.path = Paths.get(path);
        return this;
    }

    public FeatureSourceBuilder setLayerName(String layerName) {
        this.layerName = layerName;
        return this;
    }

    public FeatureSourceBuilder setAttributeName(String attributeName) {
        this.attributeName = attributeName;
        return this;
    }

    public FeatureSourceBuilder setFilterValues(Set filterValues) {
        this.filterValues = filterValues;
        return this;
    }

    public FeatureSource build() {
        // The path must be set, or toString throws NullPointerException. Paths ending in ".hdf" or
        // ".hdf5" get HdfFlowAreaReader; every other path, supported or not, gets SqliteFeatureSource.
        if (this.path.toString().matches(".*\\.hdf5?")) {
            return new HdfFlowAreaReader(this);
        } else {
            return new SqliteFeatureSource(this);
        }
    }
}
