package hms.terrain.raster.io;

import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;

/**
 * File checks for raster files (GeoTIFF, ASCII grid or DSS grid files).
 */
public final class RasterFiles {

    private RasterFiles() {
    }

    /** True when the path names an existing regular file; false for null, blank or bad paths. */
    public static boolean exists(String path) {
        if (path == null || path.isBlank()) {
            return false;
        }
        try {
            return Files.isRegularFile(Path.of(path));
        } catch (InvalidPathException e) {
            return false;
        }
    }
}
