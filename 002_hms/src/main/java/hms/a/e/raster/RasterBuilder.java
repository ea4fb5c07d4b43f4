/*
 * Chooses the raster reader from the file name: .asc, .tif and .tiff go to GdalRaster, and .dss
 * goes to DssRaster, which also needs a non-empty record pathname.
 */
package hms.a.e.raster;

import java.nio.file.Files;
import java.nio.file.Paths;

class RasterBuilder {
    String path;
    String dssPathname;

    public RasterBuilder setPath(String path) {
        this.path = path;
        return this;
    }

    public RasterBuilder setDssPathname(String dssPathname) {
        this.dssPathname = dssPathname;
        return this;
    }

    public RasterSource build() {
        if (path == null) {
            throw new IllegalArgumentException("Path to file must be provided.");
        }
        // A missing file is only logged; the reader is still built.
        if (!Files.exists(Paths.get(path))) {
            RasterSource.LOGGER.warning(() -> "File " + path + " does not exist.");
        }
        // matches tests the whole name case-sensitively, so "grid.TIF" is rejected as unsupported.
        if (path.matches(".*\\.(asc|tif|tiff)")) {
            return new GdalRaster(this);
        } else if (path.matches(".*\\.dss")) {
            if (dssPathname == null || dssPathname.isEmpty()) {
                throw new IllegalArgumentException("DSS pathname must be provided");
            }
            return new DssRaster(this);
        }

        throw new IllegalArgumentException("File type is not supported.");
    }
}
