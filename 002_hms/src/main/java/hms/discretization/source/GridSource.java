package hms.discretization.source;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

/**
 * This abstract class provides an interface for reading grid files.
 * Given a file path and an optional variable name, the file type will be determined and
 * a grid file reader will be returned
 */
public abstract class GridSource {
    /**
     * Package-visible so GridSourceBuilder can log missing-file warnings.
     */
    static final Logger logger = Logger.getLogger(GridSource.class.getName());
    String path;
    String variable;
    Set<String> subbasins;

    GridSource(GridSourceBuilder builder) {
        path = builder.path;
        variable = builder.variable;
        subbasins = builder.subbasins;
    }

    public static GridSourceBuilder builder() {
        return new GridSourceBuilder();
    }


    /**
     * The element type of the raw list depends on the implementation.
     */
    public abstract List read();

    /**
     * Given a file path, this method attempts to validate it as a grid file
     * The path must point to a regular file
     * Extensionless files are accepted; otherwise the extension must be mod, sqlite, hdf5 or hdf
     *
     * @param path Path to file
     * @return boolean representing validity
     */
    public static boolean isGridFile(String path) {
        if (!Files.isRegularFile(Paths.get(path)))
            return false;

        // Only the file name is inspected, so a dot in a directory name does not count as an
        // extension.
        if (!Paths.get(path).getFileName().toString().contains(".")) {
            return true;
        }

        // matches() must cover the whole path and is case sensitive, so ".HDF" or "a.hdf.bak" is
        // rejected.
        return path.matches(".*\\.(mod|sqlite|hdf5|hdf)$");
    }
}
