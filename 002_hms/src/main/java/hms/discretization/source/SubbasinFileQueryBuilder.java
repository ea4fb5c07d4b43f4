/*
 * Chooses a SubbasinFileQuery strategy from the path. A null or empty path gives
 * EmptyCellCountCheck. A file name containing a dot is matched by extension (.mod, .sqlite, or
 * .hdf/.hdf5/.h5), with EmptyCellCountCheck for any other extension. A file name without a dot is
 * read as text by SubbasinFileChecker.
 */
package hms.discretization.source;

import java.nio.file.Paths;

public class SubbasinFileQueryBuilder {
    String path;
    String subbasin;

    public SubbasinFileQueryBuilder withPath(String path) {
        this.path = path;
        return this;
    }

    public SubbasinFileQueryBuilder withSubbasin(String subbasin) {
        this.subbasin = subbasin;
        return this;
    }

    public SubbasinFileQuery build() {
        if (path == null || path.isEmpty()) {
            return new EmptyCellCountCheck(this);
        }
        var p = Paths.get(path);
        // Extensions match case-sensitively against the whole path: "basin.MOD" gets
        // EmptyCellCountCheck, while "dir.v2/cells" has no dot in its file name and goes to
        // SubbasinFileChecker.
        if (p.getFileName().toString().contains(".")) {
            if (path.matches(".*\\.mod")) {
                return new SubbasinFileChecker(this);
            }
            if (path.matches(".*\\.sqlite")) {
                return new SqliteSubbasinCheck(this);
            }
            if (path.matches(".*\\.(hdf|hdf5|h5)$")) {
                return new Hdf5CellCountCheck(this);
            }
            return new EmptyCellCountCheck(this);
        }
        return new SubbasinFileChecker(this);
    }
}
