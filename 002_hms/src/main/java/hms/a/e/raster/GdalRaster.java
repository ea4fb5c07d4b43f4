/*
 * Reads raster files through GDAL's Java bindings. The dataset is opened when the object is
 * created, and getInfo turns its geotransform, size and projection into a cached grid definition.
 * Band reads fetch a whole band, numbered from 1, at full size in the requested type and release
 * the Band handle right after. The to...Grid methods copy every band into a mutable raster that
 * carries band 1's no-data value.
 */
package hms.a.e.raster;

import hms.NativeLoader;
import hms.grid.ByteRaster;
import hms.grid.DoubleRaster;
import hms.grid.FloatRaster;
import hms.grid.GridDefinition;
import hms.grid.MutableByteRaster;
import hms.grid.MutableDoubleRaster;
import hms.grid.MutableFloatRaster;

import java.util.Optional;

import org.gdal.gdal.Band;
import org.gdal.gdal.Dataset;
import org.gdal.gdal.gdal;
import org.gdal.gdalconst.gdalconst;

public class GdalRaster extends RasterSource {
    static {
        // Native GDAL libraries must be loaded before the gdal class is first used, including by
        // the dataset field initializer.
        NativeLoader.load();
    }

    /**
     * Field initializers run after super(p), so path is already set when this opens.
     */
    private volatile Dataset dataset = gdal.Open(path);
    private volatile GridDefinition info;

    GdalRaster(final RasterBuilder p) {
        super(p);
    }

    private Dataset openDataset() {
        final var d = dataset;
        if (d != null) return d;
        synchronized (this) {
            // Reopens only when the field is null; the same dataset is then shared by every read.
            if (dataset == null) {
                dataset = gdal.Open(path);
            }
        }
        return dataset;
    }

    @Override
    public GridDefinition getInfo() {
        final var i = info;
        if (i != null) return i;
        synchronized (this) {
            if (info == null) {
                // GDAL geotransform order: origin x, pixel width, row rotation, origin y, column
                // rotation, pixel height. Only indices 0, 1, 3 and 5 are read, so rotation terms
                // are dropped.
                final var data = openDataset().GetGeoTransform();
                final var originX = data[0];
                final var originY = data[3];
                final var dx = data[1];
                final var dy = data[5];
                final var nx = openDataset().GetRasterXSize();
                final var ny = openDataset().GetRasterYSize();
                final var crs = openDataset().GetProjection();
                info = GridDefinition.builder()
                        .setOriginX(originX).setOriginY(originY)
                        .setDx(dx).setDy(dy)
                        .setNx(nx).setNy(ny)
                        .setCrs(crs)
                        .build();
            }
            return info;
        }
    }


    @Override
    public double[] readDoubles() {
        return readBandDoubles(1);
    }

    @Override
    public byte[] readBytes() {
        return readBandBytes(1);
    }


    public double[] readBandDoubles(final int i) {
        final Band band = openDataset().GetRasterBand(i);
        final var nx = openDataset().GetRasterXSize();
        final var ny = openDataset().GetRasterYSize();
        var arr = new double[nx * ny];
        // ReadRaster converts the band to 64-bit floats in arr, row by row from the top.
        band.ReadRaster(0, 0, nx, ny, gdalconst.GDT_Float64, arr);
        // delete frees the native Band wrapper; the dataset stays open.
        band.delete();
        return arr;
    }

    public byte[] readBandBytes(final int i) {
        final Band band = openDataset().GetRasterBand(i);
        final var nx = openDataset().GetRasterXSize();
        final var ny = openDataset().GetRasterYSize();
        var arr = new byte[nx * ny];
        band.ReadRaster(0, 0, nx, ny, gdalconst.GDT_Byte, arr);
        band.delete();
        return arr;
    }

    @Override
    public DoubleRaster toDoubleGrid() {
        final var info = getInfo();
        final var nx = info.getNx();
        final var ny = info.getNy();
        final var band_count = bandCount();

        final var mgrid = MutableDoubleRaster.create(info, band_count, noDataValue());
        for (int i = 1; i <= band_count; i++) {
            final var band = openDataset().GetRasterBand(i);
            final double[] arr = new double[nx * ny];
            band.ReadRaster(0, 0, nx, ny, gdalconst.GDT_Float64, arr);
            mgrid.setBand(arr, i);
            band.delete();
        }

        return mgrid.toRaster();
    }

    @Override
    public FloatRaster toFloatGrid() {
        final var info = getInfo();
        final var nx = info.getNx();
        final var ny = info.getNy();
        final var band_count = bandCount();

        // No-data is narrowed to float to match the band type.
        final var mgrid = MutableFloatRaster.create(info, band_count, (float) noDataValue());
        for (int i = 1; i <= band_count; i++) {
            final var band = openDataset().GetRasterBand(i);
            final float[] arr = new float[nx * ny];
            band.ReadRaster(0, 0, nx, ny, gdalconst.GDT_Float32, arr);
            mgrid.setBand(arr, i);
            band.delete();
        }

        return mgrid.toRaster();
    }

    @Override
    public ByteRaster toByteGrid() {
        final var info = getInfo();
        final var nx = info.getNx();
        final var ny = info.getNy();
        final var band_count = bandCount();

        // Clamped to 0 to 255 as GDAL clamps the cells: e.g. -9999 becomes byte 0.
        final var mgrid = MutableByteRaster.create(info, band_count, (byte) Math.max(0, Math.min(255, noDataValue())));
        for (int i = 1; i <= band_count; i++) {
            final var band = openDataset().GetRasterBand(i);
            final byte[] arr = new byte[nx * ny];
            band.ReadRaster(0, 0, nx, ny, gdalconst.GDT_Byte, arr);
            mgrid.setBand(arr, i);
            band.delete();
        }

        return mgrid.toRaster();
    }

    /**
     * GetRasterCount gives the band total; bands are then read as 1 to that count.
     */
    public int bandCount() {
        return this.openDataset().GetRasterCount();
    }

    /**
     * Taken from band 1. If that band has no no-data value, NaN is returned.
     */
    @Override
    public double noDataValue() {
        // Each call opens band 1 afresh and deletes it, so the value is not cached.
        final var band = openDataset().GetRasterBand(1);

        final Double[] d = new Double[1];
        band.GetNoDataValue(d);
        band.delete();
        return d[0] != null ? d[0] : Double.NaN;
    }

    @Override
    public void close() {
        // Releases the native dataset when the field holds one.
        Optional.ofNullable(dataset).ifPresent(Dataset::delete);
    }
}
