/*
 * Collects path, variable and subbasin settings for a GridSource and picks the reader from the
 * file name; each setter returns the builder so calls can be chained before build().
 */
package hms.discretization.source;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Set;

/**
 * Builder class for GridSource objects
 */
public class GridSourceBuilder {
    String path, variable;
    Set<String> subbasins;

    public GridSourceBuilder setPath(String path) {
        this.path = path;
        return this;
    }

    public GridSourceBuilder setVariable(String variable) {
        this.variable = variable;
        return this;
    }

    public GridSourceBuilder setSubbasins(Set<String> subbasins) {
        this.subbasins = subbasins;
        return this;
    }

    /**
     * No extension or .mod gives GridCellFileReader, .sqlite gives SqliteGridReader, .hdf or .hdf5
     * gives Hdf5GridReader; anything else throws.
     */
    public GridSource build() {
        if (this.path == null || this.path.isEmpty()) {
            throw new IllegalArgumentException("Path to file must be provided");
        }

        // A missing file is only logged, and a reader is still returned.
        if (!Files.exists(Paths.get(this.path)))
            GridSource.logger.warning(() -> String.format("File %s not found.", this.path));


        // Only the last name element is tested, so a dot in a directory does not count:
        // /data.v1/grid has no extension here and gets a GridCellFileReader.
        if (!Paths.get(this.path).getFileName().toString().contains(".")) {
            return new GridCellFileReader(this);
        }

        if (this.path.matches(".*\\.mod")) {
            return new GridCellFileReader(this);
        }
        if (this.path.matches(".*\\.sqlite")) {

            // Only the SQLite reader needs a variable, since SqliteGridReader uses it as the name
            // of the layer it reads.
            if (this.variable == null) {
                throw new IllegalArgumentException(
                        "Variable must be provided");
            }
            return new SqliteGridReader(this);
        }

        // hdf5? matches both .hdf and .hdf5; like the checks above, it is case-sensitive.
        if (this.path.matches(".*\\.hdf5?")) {
            return new Hdf5GridReader(this);
        }

        throw new IllegalArgumentException(
                String.format("File type is not supported: %s", this.path)
        );
    }

}
