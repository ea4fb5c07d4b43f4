package hms.core.raster;

import java.util.Vector;

import hms.NativeLoader;

import org.gdal.gdal.Band;
import org.gdal.gdal.Dataset;
import org.gdal.gdal.Driver;
import org.gdal.gdal.WarpOptions;
import org.gdal.gdal.gdal;
import org.gdal.gdalconst.gdalconstConstants;
import org.gdal.osr.SpatialReference;

/**
 * GDAL raster steps for basin terrain grids: reprojecting a raster file, and writing one band of a
 * raster scaled by a factor.
 */
public class RasterProcessor {

    static {
        NativeLoader.load();
    }

    private final Dataset dataset;
    private final int band;

    /** Opens band (1-based) of the raster file. */
    public RasterProcessor(String path, int band) {
        this.dataset = gdal.Open(path, gdalconstConstants.GA_ReadOnly);
        if (dataset == null) {
            throw new IllegalArgumentException("Cannot open raster " + path);
        }
        this.band = band;
    }

    /**
     * Warps input into the target system as a GeoTIFF at output. A cell size of zero or less keeps
     * GDAL's choice; resampling is a gdalwarp method name ("near", "bilinear"...); noData marks
     * empty cells of the result. GDAL needs no working directory for this, so workingDirectory
     * is not used.
     */
    public static void reproject(String input, String output, SpatialReference target, double cellSize,
            String resampling, double noData, String workingDirectory) {
        Vector<String> options = new Vector<>();
        options.add("-of");
        options.add("GTiff");
        options.add("-t_srs");
        options.add(target.ExportToWkt());
        options.add("-r");
        options.add(resampling);
        options.add("-dstnodata");
        options.add(Double.toString(noData));
        if (cellSize > 0) {
            options.add("-tr");
            options.add(Double.toString(cellSize));
            options.add(Double.toString(cellSize));
        }
        Dataset source = gdal.Open(input, gdalconstConstants.GA_ReadOnly);
        if (source == null) {
            throw new IllegalArgumentException("Cannot open raster " + input);
        }
        Dataset result = gdal.Warp(output, new Dataset[] {source}, new WarpOptions(options));
        if (result == null) {
            source.delete();
            throw new IllegalStateException("Reprojection of " + input + " failed");
        }
        result.FlushCache();
        result.delete();
        source.delete();
    }

    /** Writes the band multiplied by factor as a Float32 GeoTIFF at output; no-data stays no-data. */
    public void scale(float factor, String output) {
        int columns = dataset.GetRasterXSize();
        int rows = dataset.GetRasterYSize();
        Band in = dataset.GetRasterBand(band);
        float[] values = new float[columns * rows];
        in.ReadRaster(0, 0, columns, rows, values);
        Double[] noData = new Double[1];
        in.GetNoDataValue(noData);
        in.delete();
        for (int i = 0; i < values.length; i++) {
            boolean empty = Float.isNaN(values[i]) || (noData[0] != null && values[i] == noData[0].floatValue());
            if (!empty) {
                values[i] *= factor;
            }
        }
        Driver driver = gdal.GetDriverByName("GTiff");
        Dataset out = driver.Create(output, columns, rows, 1, gdalconstConstants.GDT_Float32);
        out.SetGeoTransform(dataset.GetGeoTransform());
        out.SetProjection(dataset.GetProjection());
        Band outBand = out.GetRasterBand(1);
        if (noData[0] != null) {
            outBand.SetNoDataValue(noData[0]);
        }
        outBand.WriteRaster(0, 0, columns, rows, values);
        outBand.FlushCache();
        outBand.delete();
        out.delete();
    }

    public void close() {
        dataset.delete();
    }
}
