/*
 * Common base for raster readers, created only through the open factories, which pass the path and
 * optional DSS pathname to RasterBuilder to pick the subclass. Subclasses share these two fields
 * and must supply grid info, band reads, whole-raster copies and a no-data value, and must free
 * their file handles in close.
 */
package hms.a.e.raster;

import hms.grid.ByteRaster;
import hms.grid.DoubleRaster;
import hms.grid.FloatRaster;
import hms.grid.GridDefinition;

import java.io.Closeable;
import java.util.logging.Logger;

public abstract class RasterSource implements Closeable {

    static final Logger LOGGER = Logger.getLogger(RasterSource.class.getName());

    final String path;
    final String dssPathname;

    RasterSource(final RasterBuilder p) {
        this.path = p.path;
        this.dssPathname = p.dssPathname;
    }

    private static RasterBuilder builder() {
        return new RasterBuilder();
    }

    /**
     * With no DSS pathname, a .dss path throws in build.
     */
    public static RasterSource open(final String path) {
        return RasterSource.builder()
                .setPath(path)
                .build();
    }

    public static RasterSource open(final String path, final String dssPathname) {
        return RasterSource.builder()
                .setPath(path)
                .setDssPathname(dssPathname)
                .build();
    }

    public abstract GridDefinition getInfo();

    public abstract double[] readDoubles();

    public abstract byte[] readBytes();

    public abstract DoubleRaster toDoubleGrid();

    public abstract FloatRaster toFloatGrid();

    public abstract ByteRaster toByteGrid();

    public abstract double noDataValue();
}
