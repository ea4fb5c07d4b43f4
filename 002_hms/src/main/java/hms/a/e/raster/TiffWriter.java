/*
 * Writes a single- or multi-band grid to an LZW-compressed GeoTIFF through GDAL, as 16-bit
 * integers or 32-bit floats depending on the raster passed in. Each write clears any existing
 * file, creates missing parent directories, builds the dataset from the grid definition and writes
 * every band. close then flushes and releases the dataset and driver, and flushing is serialized
 * by one lock shared across all instances.
 */
package hms.a.e.raster;

import hms.grid.FloatRaster;
import hms.grid.GridDefinition;
import hms.grid.ShortRaster;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

import org.gdal.gdal.Band;
import org.gdal.gdal.Dataset;
import org.gdal.gdal.Driver;
import org.gdal.gdal.gdal;
import org.gdal.gdalconst.gdalconstConstants;

public class TiffWriter implements Closeable, Flushable {

    private static final Logger LOGGER = Logger.getLogger(TiffWriter.class.getName());
    private static final ReentrantLock LOCK = new ReentrantLock();

    private final String path;
    /**
     * Set only by write; flush and close dereference them, so they need a prior write.
     */
    private Driver driver;
    private Dataset dataset;

    private TiffWriter(final String path) {
        this.path = path;
    }

    public static TiffWriter create(final String path) {
        return new TiffWriter(path);
    }

    public void write(final ShortRaster grid) {
        final Path p = Paths.get(this.path);
        try {
            // Removes an old file first; failures here are only logged, and Create is still
            // attempted.
            Files.deleteIfExists(p);
            if (p.getParent() != null) {
                Files.createDirectories(p.getParent());
            }
        } catch (IOException e) {
            LOGGER.warning(e::getMessage);
        }

        final GridDefinition info = grid.getGrid();
        final var nx = info.getNx();
        final var ny = info.getNy();
        final var originX = info.getOriginX();
        final var originY = info.getOriginY();
        final var dx = info.getDx();
        final var dy = info.getDy();
        // Same geotransform layout that GdalRaster reads, with zero rotation. With origin (500000,
        // 4200000), dx 30 and dy -30, column 2, row 1 starts at x 500060, y 4199970.
        final var transform = new double[]{originX, dx, 0, originY, 0, dy};
        final var bands = grid.getBands();
        final var options = new String[]{"COMPRESS=LZW"};
        this.driver = getDriver(this.path);
        // Int16 bands for short data; the file type comes from getDriver.
        this.dataset = driver.Create(this.path, nx, ny, bands, gdalconstConstants.GDT_Int16, options);
        this.dataset.SetGeoTransform(transform);
        this.dataset.SetProjection(info.getCrs());

        for (int b = 1; b <= bands; b++) {
            final Band band = this.dataset.GetRasterBand(b);
            // No-data is set on band 1 only, the band GdalRaster.noDataValue reads back.
            if (b == 1) {
                band.SetNoDataValue(grid.getNoDataValue());
            }
            band.WriteRaster(0, 0, nx, ny, grid.getBand(b));
            // Each band is flushed and its wrapper freed before the next one.
            band.FlushCache();
            band.delete();
        }
    }

    public void write(final FloatRaster grid) {
        final Path p = Paths.get(this.path);
        try {
            Files.deleteIfExists(p);
            if (p.getParent() != null) {
                Files.createDirectories(p.getParent());
            }
        } catch (IOException e) {
            LOGGER.warning(e::getMessage);
        }

        final GridDefinition info = grid.getGrid();
        final var nx = info.getNx();
        final var ny = info.getNy();
        final var originX = info.getOriginX();
        final var originY = info.getOriginY();
        final var dx = info.getDx();
        final var dy = info.getDy();
        final var transform = new double[]{originX, dx, 0, originY, 0, dy};
        final var bands = grid.getBands();
        final var options = new String[]{"COMPRESS=LZW"};
        this.driver = getDriver(this.path);
        // Float32 bands; otherwise the same steps as the ShortRaster write.
        this.dataset = this.driver.Create(this.path, nx, ny, bands, gdalconstConstants.GDT_Float32, options);
        this.dataset.SetGeoTransform(transform);
        this.dataset.SetProjection(info.getCrs());

        for (int b = 1; b <= bands; b++) {
            final Band band = this.dataset.GetRasterBand(b);
            if (b == 1) {
                band.SetNoDataValue(grid.getNoDataValue());
            }
            band.WriteRaster(0, 0, nx, ny, grid.getBand(b));
            band.FlushCache();
            band.delete();
        }
    }

    private static Driver getDriver(final String p) {
        // Only .tif and .tiff, matched on the whole name and case-sensitively, get the GTiff
        // driver.
        if (p.matches(".*\\.(tif|tiff)")) {
            return gdal.GetDriverByName("GTiff");
        }
        throw new IllegalStateException("Unknown file type");
    }

    @Override
    public void flush() {
        LOCK.lock();
        try {
            this.dataset.FlushCache();
        } finally {
            LOCK.unlock();
        }
    }

    @Override
    public void close() {
        flush();
        // The dataset is released before the driver it came from.
        dataset.delete();
        driver.delete();
    }
}
