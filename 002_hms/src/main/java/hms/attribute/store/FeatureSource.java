/*
 * Base for readers of one layer of a geospatial file. It holds the path, the layer choice and an
 * optional attribute filter, all copied from FeatureSourceBuilder; subclasses implement the four
 * read methods. The static block loads the native libraries when the class is initialized, before
 * any subclass calls GDAL.
 */
package hms.attribute.store;

import hms.NativeLoader;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Source of the features of one layer of a geospatial file, optionally filtered by the values of an attribute.
 */
public abstract class FeatureSource {
    static {
        NativeLoader.load();
    }

    Path path;
    final String layerName;
    /**
     * Used to pick the layer only when layerName is null. The builder has no setter for it, so it
     * stays 0 unless set directly.
     */
    final int layerIndex;
    final String attributeName;
    /**
     * Null means no filtering. Otherwise a feature is kept when its attribute, read as text, is in
     * this set.
     */
    final Set filterValues;

    FeatureSource(FeatureSourceBuilder builder) {
        this.path = builder.path;
        this.layerName = builder.layerName;
        this.layerIndex = builder.layerIndex;
        this.attributeName = builder.attributeName;
        this.filterValues = builder.filterValues;
    }

    public static FeatureSourceBuilder newBuilder() {
        return new FeatureSourceBuilder();
    }

    public abstract Map getGeometryBytes();
    public abstract Map getGeometriesByAttribute();
    public abstract List getGeometries();
    public abstract String getSpatialReferenceWkt();

    public static boolean isSupportedFormat(String path) {
        // Only these two lower-case extensions match: "a.sqlite" and "a.hdf" pass, while "a.hdf5"
        // and "a.SQLITE" do not.
        return path.matches(".*\\.(sqlite|hdf)$");
    }
}
