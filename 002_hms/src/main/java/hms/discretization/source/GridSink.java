/*
 * Base for sinks that remove given subbasins' cells from a stored grid layer; builder() returns
 * the builder that picks the subclass, which implements delete() with the path, layer name and
 * subbasin set taken from the builder.
 */
package hms.discretization.source;

import java.util.Set;

/**
 * Interface for deleting grid portions
 */
public abstract class GridSink {
    String path, layerName;
    Set<String> subbasins;

    GridSink(GridSinkBuilder builder) {
        this.path = builder.path;
        this.layerName = builder.layerName;
        this.subbasins = builder.subbasins;
    }

    public static GridSinkBuilder builder() {
        return new GridSinkBuilder();
    }

    public static boolean isSqliteFile(String path) {
        if (path == null) {
            return false;
        }

        return path.matches(".*\\.sqlite");
    }


    public abstract void delete();
}
