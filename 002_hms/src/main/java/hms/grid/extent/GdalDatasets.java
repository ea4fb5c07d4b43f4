/*
 * Connects the project's raster types to GDAL datasets. Two helpers probe a file path by opening
 * it with GDAL and releasing the dataset at once. Three converters copy a Double, Float or Byte
 * raster into a new MEM dataset of the matching data type, using the grid's geotransform and CRS.
 * flipRows reverses the row order of a float array. The converters leave the returned dataset with
 * the caller, which must delete it, as RasterClipper does after reading its window.
 */
package hms.grid.extent;

import hms.NativeLoader;
import hms.grid.ByteRaster;
import hms.grid.DoubleRaster;
import hms.grid.FloatRaster;
import hms.grid.GridDefinition;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.gdal.gdal.Band;
import org.gdal.gdal.Dataset;
import org.gdal.gdal.Driver;
import org.gdal.gdal.gdal;
import org.gdal.gdalconst.gdalconstConstants;

public class GdalDatasets {

    private static final Logger logger = Logger.getLogger(GdalDatasets.class.getName());

    static {
        // Loads the native libraries when the class initializes, before any GDAL call in this
        // class.
        NativeLoader.load();
    }

    private GdalDatasets() {
        // Static Class
    }

    /**
     * Returns the dataset's projection string, or null with a warning when GDAL cannot open the
     * path; the dataset is released before the string is returned.
     */
    public static String projectionOf(String path) {
        Dataset dataset = gdal.Open(path);
        if (dataset == null) {
            logger.log(Level.WARNING, "Could not open " + path);
            return null;
        }
        String srs = dataset.GetProjection();
        dataset.delete();
        // A missing projection is only logged; the null still goes back to the caller.
        if (srs == null) {
            logger.log(Level.WARNING, "Coordinate Reference System not found");
        }
        return srs;
    }

    /**
     * True only when GDAL opens the path; the opened dataset is released at once.
     */
    public static boolean canOpen(String path) {
        Dataset dataset = gdal.Open(path);
        if (dataset != null) {
            dataset.delete();
            return true;
        }
        return false;
    }

    /**
     * Bands are written in order 1..getBands(), raster band i into GDAL band i, and each is
     * flushed and released after writing; only band 1 gets the no-data value. The geotransform has
     * the same layout as in GeometryRasterizer: ulx, dx, 0, uly, 0, dy.
     */
    public static Dataset toDoubleDataset(DoubleRaster raster) {
        GridDefinition grid = raster.getGrid();
        double dx = grid.getDx();
        double dy = grid.getDy();
        int nx = grid.getNx();
        int ny = grid.getNy();
        double ulx = grid.getOriginX();
        double uly = grid.getOriginY();
        int bands = raster.getBands();

        Driver driver = gdal.GetDriverByName("MEM");
        Dataset dataset = driver.Create("", nx, ny, bands, gdalconstConstants.GDT_Float64);

        double[] transform = new double[]{ulx, dx, 0, uly, 0, dy};
        double noDataValue;
        dataset.SetGeoTransform(transform);
        dataset.SetProjection(grid.getCrs());
        for (int i = 1; i <= bands; i++) {
            Band band = dataset.GetRasterBand(i);
            if (i == 1) {
                noDataValue = raster.getNoDataValue();
                band.SetNoDataValue(noDataValue);
            }
            band.WriteRaster(0, 0, nx, ny, raster.getBand(i));
            band.FlushCache();
            band.delete();
        }
        driver.delete();

        return dataset;
    }

    public static Dataset toFloatDataset(FloatRaster raster) {
        GridDefinition grid = raster.getGrid();
        double dx = grid.getDx();
        double dy = grid.getDy();
        int nx = grid.getNx();
        int ny = grid.getNy();
        double ulx = grid.getOriginX();
        double uly = grid.getOriginY();
        int bands = raster.getBands();

        Driver driver = gdal.GetDriverByName("MEM");
        Dataset dataset = driver.Create("", nx, ny, bands, gdalconstConstants.GDT_Float32);

        double[] transform = new double[]{ulx, dx, 0, uly, 0, dy};
        double noDataValue;
        dataset.SetGeoTransform(transform);
        dataset.SetProjection(grid.getCrs());
        for (int i = 1; i <= bands; i++) {
            Band band = dataset.GetRasterBand(i);
            if (i == 1) {
                noDataValue = raster.getNoDataValue();
                band.SetNoDataValue(noDataValue);
            }
            band.WriteRaster(0, 0, nx, ny, raster.getBand(i));
            band.FlushCache();
            band.delete();
        }
        driver.delete();

        return dataset;
    }

    public static Dataset toByteDataset(ByteRaster raster) {
        GridDefinition grid = raster.getGrid();
        double dx = grid.getDx();
        double dy = grid.getDy();
        int nx = grid.getNx();
        int ny = grid.getNy();
        double ulx = grid.getOriginX();
        double uly = grid.getOriginY();
        int bands = raster.getBands();

        Driver driver = gdal.GetDriverByName("MEM");
        Dataset dataset = driver.Create("", nx, ny, bands, gdalconstConstants.GDT_Byte);

        double[] transform = new double[]{ulx, dx, 0, uly, 0, dy};
        double noDataValue;
        dataset.SetGeoTransform(transform);
        dataset.SetProjection(grid.getCrs());
        for (int i = 1; i <= bands; i++) {
            Band band = dataset.GetRasterBand(i);
            if (i == 1) {
                noDataValue = raster.getNoDataValue();
                band.SetNoDataValue(noDataValue);
            }
            band.WriteRaster(0, 0, nx, ny, raster.getBand(i));
            band.FlushCache();
            band.delete();
        }
        driver.delete();

        return dataset;
    }

    /**
     * Flips the cell order from top to bottom to bottom to top
     *
     * @param raw Raw data from the Dataset
     * @param nx  Number of columns in the raster
     * @return array containing flipped data
     */
    public static float[] flipRows(final float[] raw, final int nx) {
        final int size = raw.length;
        float[] data = new float[size];
        // nx must be positive and divide raw.length: nx of 0 throws ArithmeticException, and a
        // trailing partial row maps to a negative index.
        final int ny = size / nx;

        //flip lines from top to bottom to bottom to top
        for (int i = 0; i < size; i++) {
            int x = i % nx;
            // Row r moves to row ny-1-r and columns stay put: with nx=2 and {a,b,c,d,e,f}, ny is 3
            // and the result is {e,f,c,d,a,b}.
            int y = (ny - (i / nx)) - 1;
            int index = (y * nx) + x;
            data[index] = raw[i];
        }
        return data;
    }
}
