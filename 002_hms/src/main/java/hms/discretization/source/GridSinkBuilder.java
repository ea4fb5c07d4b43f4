/*
 * Collects the settings for a GridSink and chooses its implementation; only a path ending in
 * .sqlite is accepted, and it gives a SqliteGridDeleter.
 */
package hms.discretization.source;

import java.util.Set;

public class GridSinkBuilder {
    String path, layerName;
    Set<String> subbasins;

    public GridSinkBuilder setPath(String path) {
        this.path = path;
        return this;
    }

    public GridSinkBuilder setLayerName(String layerName) {
        this.layerName = layerName;
        return this;
    }

    public GridSinkBuilder setSubbasins(Set<String> subbasins) {
        this.subbasins = subbasins;
        return this;
    }

    public GridSink build() {
        if (this.path == null) {
            throw new IllegalArgumentException("Path to destination is required");
        }

        // String.matches tests the whole path and is case-sensitive, so data.sqlite passes while
        // data.SQLITE or data.sqlite.bak throw; the layer name and subbasins are not checked here.
        if (this.path.matches(".*\\.sqlite")) {
            return new SqliteGridDeleter(this);
        } else {
            throw new IllegalArgumentException("File type is not supported");
        }
    }


}
