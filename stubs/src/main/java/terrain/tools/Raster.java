/*
 * Replacement support for the terrain programs (pitremove, d8flowdir, aread8, threshold) that
 * hms.terrain.TerrainData runs through mpiexec; written for this project from the way TerrainData
 * calls them. One band of a GeoTIFF held in memory as floats, read and written through Debian's
 * libgdal C API by JNA.
 */
package terrain.tools;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds one raster band in memory as a float array plus a parallel empty mask, indexed row by row
 * with row = index / columns. read opens the file read-only, falls back to a unit north-up
 * transform when none is set, reads band 1 as 32-bit floats, marks NaN and no-data cells empty,
 * and closes the dataset even on failure. like gives each tool a blank output on the same grid.
 * write fills empty cells with the given no-data value in a copy and saves a single-band GTiff.
 * options and required parse the command-line flags, and required exits with status 2 when a file
 * is missing.
 */
final class Raster {

    /** The few libgdal functions the programs need. */
    interface Gdal extends Library {
        Gdal LIB = Native.load("gdal", Gdal.class);

        void GDALAllRegister();
        Pointer GDALOpen(String path, int access);
        void GDALClose(Pointer dataset);
        int GDALGetRasterXSize(Pointer dataset);
        int GDALGetRasterYSize(Pointer dataset);
        Pointer GDALGetRasterBand(Pointer dataset, int band);
        int GDALGetGeoTransform(Pointer dataset, double[] transform);
        int GDALSetGeoTransform(Pointer dataset, double[] transform);
        String GDALGetProjectionRef(Pointer dataset);
        int GDALSetProjection(Pointer dataset, String wkt);
        double GDALGetRasterNoDataValue(Pointer band, IntByReference success);
        int GDALSetRasterNoDataValue(Pointer band, double value);
        int GDALRasterIO(Pointer band, int rwFlag, int xOff, int yOff, int xSize, int ySize,
                float[] buffer, int bufXSize, int bufYSize, int bufType, int pixelSpace, int lineSpace);
        Pointer GDALGetDriverByName(String name);
        Pointer GDALCreate(Pointer driver, String path, int xSize, int ySize, int bands, int type,
                String[] options);
    }

    static final int FLOAT32 = 6;
    static final int INT16 = 3;

    private static final int GF_READ = 0;
    private static final int GF_WRITE = 1;

    final int columns;
    final int rows;
    final double[] transform = new double[6];
    final String wkt;
    final float[] values;
    /** True where the cell holds no data. */
    final boolean[] empty;

    private Raster(int columns, int rows, double[] transform, String wkt) {
        this.columns = columns;
        this.rows = rows;
        System.arraycopy(transform, 0, this.transform, 0, 6);
        this.wkt = wkt;
        this.values = new float[columns * rows];
        this.empty = new boolean[columns * rows];
    }

    /** An empty raster on the same grid as the given one. */
    static Raster like(Raster other) {
        return new Raster(other.columns, other.rows, other.transform, other.wkt);
    }

    static Raster read(String path) throws IOException {
        Gdal gdal = Gdal.LIB;
        gdal.GDALAllRegister();
        Pointer dataset = gdal.GDALOpen(path, 0);
        if (dataset == null) {
            throw new IOException("cannot open " + path);
        }
        try {
            double[] transform = new double[6];
            if (gdal.GDALGetGeoTransform(dataset, transform) != 0) {
                transform = new double[] {0, 1, 0, 0, 0, -1};
            }
            Raster raster = new Raster(gdal.GDALGetRasterXSize(dataset),
                    gdal.GDALGetRasterYSize(dataset), transform, gdal.GDALGetProjectionRef(dataset));
            Pointer band = gdal.GDALGetRasterBand(dataset, 1);
            if (gdal.GDALRasterIO(band, GF_READ, 0, 0, raster.columns, raster.rows, raster.values,
                    raster.columns, raster.rows, FLOAT32, 0, 0) != 0) {
                throw new IOException("cannot read " + path);
            }
            IntByReference hasNoData = new IntByReference();
            double noData = gdal.GDALGetRasterNoDataValue(band, hasNoData);
            for (int i = 0; i < raster.values.length; i++) {
                float v = raster.values[i];
                raster.empty[i] = Float.isNaN(v) || (hasNoData.getValue() != 0 && v == (float) noData);
            }
            return raster;
        } finally {
            gdal.GDALClose(dataset);
        }
    }

    /** Writes the values as a one-band GeoTIFF of the given type; empty cells get noData. */
    void write(String path, int type, float noData) throws IOException {
        Gdal gdal = Gdal.LIB;
        gdal.GDALAllRegister();
        Pointer driver = gdal.GDALGetDriverByName("GTiff");
        Pointer dataset = gdal.GDALCreate(driver, path, columns, rows, 1, type, null);
        if (dataset == null) {
            throw new IOException("cannot create " + path);
        }
        try {
            gdal.GDALSetGeoTransform(dataset, transform);
            if (wkt != null && !wkt.isEmpty()) {
                gdal.GDALSetProjection(dataset, wkt);
            }
            Pointer band = gdal.GDALGetRasterBand(dataset, 1);
            gdal.GDALSetRasterNoDataValue(band, noData);
            float[] out = values.clone();
            for (int i = 0; i < out.length; i++) {
                if (empty[i]) {
                    out[i] = noData;
                }
            }
            if (gdal.GDALRasterIO(band, GF_WRITE, 0, 0, columns, rows, out, columns, rows,
                    FLOAT32, 0, 0) != 0) {
                throw new IOException("cannot write " + path);
            }
        } finally {
            gdal.GDALClose(dataset);
        }
    }

    double cellWidth() {
        return Math.abs(transform[1]);
    }

    double cellHeight() {
        return Math.abs(transform[5]);
    }

    /** True when the cell is on the grid's border or next to a cell with no data. */
    boolean isOnEdge(int index) {
        int row = index / columns;
        int column = index % columns;
        for (int k = 1; k <= 8; k++) {
            int r = row + D8.ROW[k];
            int c = column + D8.COLUMN[k];
            if (r < 0 || c < 0 || r >= rows || c >= columns || empty[r * columns + c]) {
                return true;
            }
        }
        return false;
    }

    /** Reads "-flag value" pairs; a flag given without a value maps to "". */
    static Map<String, String> options(String[] args) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].startsWith("-")) {
                boolean hasValue = i + 1 < args.length && !args[i + 1].startsWith("-");
                map.put(args[i], hasValue ? args[++i] : "");
            }
        }
        return map;
    }

    static String required(Map<String, String> options, String flag) {
        String value = options.get(flag);
        if (value == null || value.isEmpty()) {
            System.err.println("missing " + flag + " <file>");
            System.exit(2);
        }
        return value;
    }
}
