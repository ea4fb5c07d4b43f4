/*
 * Reads a raster file through GDAL and holds the opened dataset until close releases it. The
 * constructor builds the grid definition once, from the geotransform, the raster size and the
 * projection. Each read then gets a band handle, reads a pixel window into a Java array and
 * deletes the handle. The whole-raster conversions stack all bands in one array. The plain array
 * getters and the envelope reads take band 1 only, and so do the no-data value and min/max.
 */
package hms.grid.io;

import java.io.IOException;

import hms.NativeLoader;
import hms.grid.ByteRaster;
import hms.grid.DoubleRaster;
import hms.grid.FloatRaster;
import hms.grid.GridDefinition;
import hms.terrain.raster.Grid;

import org.gdal.gdal.Band;
import org.gdal.gdal.Dataset;
import org.gdal.gdal.gdal;
import org.gdal.gdalconst.gdalconstConstants;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;

/**
 * A raster file GDAL reads (GeoTIFF, ASCII grid...), read whole or by band. The grid comes from
 * the file's geotransform, size and coordinate system; the no-data value from band 1.
 */
class GdalGridFile extends DssGridBase {

    static {
        // NativeLoader.load runs once, when the class is initialized, before any GDAL call in this
        // class.
        NativeLoader.load();
    }

    private final Dataset dataset;
    private final Grid definition;

    GdalGridFile(DssGridOptions options) throws IOException {
        super(options);
        // GDAL returns a null dataset when it cannot open the file, and that becomes an
        // IOException for callers of open.
        dataset = gdal.Open(pathToFile, gdalconstConstants.GA_ReadOnly);
        if (dataset == null) {
            throw new IOException("Cannot open grid file " + pathToFile);
        }
        // The geotransform gives the top-left origin at indexes 0 and 3 and the cell width and
        // height at 1 and 5. In a north-up raster the height is negative, so rows step downward in
        // y.
        double[] transform = dataset.GetGeoTransform();
        definition = Grid.builder()
                .originX(transform[0])
                .originY(transform[3])
                .cellWidth(transform[1])
                .cellHeight(transform[5])
                .columns(dataset.GetRasterXSize())
                .rows(dataset.GetRasterYSize())
                .projection(dataset.GetProjection())
                .build();
    }

    @Override
    public Grid loadDefinition() {
        return definition;
    }

    @Override
    public Grid getDefinition() {
        return definition;
    }

    @Override
    public String getDescription() {
        return dataset.GetDescription();
    }

    private int bandCount() {
        return dataset.GetRasterCount();
    }

    /** The cells of the window, band bandNumber. */
    private float[] readFloats(int bandNumber, int x, int y, int width, int height) {
        // x and y are the window's column and row offsets from the top-left cell. The array holds
        // width times height values, row by row, and the band handle is deleted right after the
        // read.
        float[] values = new float[width * height];
        Band band = dataset.GetRasterBand(bandNumber);
        band.ReadRaster(x, y, width, height, values);
        band.delete();
        return values;
    }

    private double[] readDoubles(int bandNumber) {
        double[] values = new double[definition.getCellCount()];
        Band band = dataset.GetRasterBand(bandNumber);
        band.ReadRaster(0, 0, definition.getColumns(), definition.getRows(), values);
        band.delete();
        return values;
    }

    private byte[] readBytes(int bandNumber, int x, int y, int width, int height) {
        byte[] values = new byte[width * height];
        Band band = dataset.GetRasterBand(bandNumber);
        band.ReadRaster(x, y, width, height, values);
        band.delete();
        return values;
    }

    @Override
    public double[] getDoubles() {
        return readDoubles(1);
    }

    @Override
    public float[] getFloats() {
        return readFloats(1, 0, 0, definition.getColumns(), definition.getRows());
    }

    @Override
    public byte[] getBytes() {
        return readBytes(1, 0, 0, definition.getColumns(), definition.getRows());
    }

    private GridDefinition gridDefinition(int x, int y, int width, int height) {
        // The window's origin moves x cells and y cells from the grid origin. With origin (1000,
        // 5000), cells of 30 by -30, x 2 and y 3, it becomes (1060, 4910).
        return GridDefinition.builder()
                .setOriginX(definition.getOriginX() + x * definition.getCellWidth())
                .setOriginY(definition.getOriginY() + y * definition.getCellHeight())
                .setDx(definition.getCellWidth())
                .setDy(definition.getCellHeight())
                .setNx(width)
                .setNy(height)
                .setCrs(definition.getProjection())
                .build();
    }

    @Override
    public DoubleRaster toDoubleRaster() {
        int cells = definition.getCellCount();
        // Bands are laid out one after another: with 100 cells and 3 bands the array holds 300
        // values, and band 2 starts at index 100.
        double[] data = new double[cells * bandCount()];
        for (int b = 1; b <= bandCount(); b++) {
            System.arraycopy(readDoubles(b), 0, data, (b - 1) * cells, cells);
        }
        return DoubleRaster.builder()
                .setGrid(gridDefinition(0, 0, definition.getColumns(), definition.getRows()))
                .setBands(bandCount())
                .setData(data)
                .setNoData(getNoDataValue())
                .build();
    }

    @Override
    public FloatRaster toFloatRaster() {
        return floatRaster(0, 0, definition.getColumns(), definition.getRows());
    }

    private FloatRaster floatRaster(int x, int y, int width, int height) {
        int cells = width * height;
        float[] data = new float[cells * bandCount()];
        for (int b = 1; b <= bandCount(); b++) {
            System.arraycopy(readFloats(b, x, y, width, height), 0, data, (b - 1) * cells, cells);
        }
        return FloatRaster.builder()
                .setGrid(gridDefinition(x, y, width, height))
                .setBands(bandCount())
                .setData(data)
                .setNoData((float) getNoDataValue())
                .build();
    }

    @Override
    public ByteRaster toByteRaster() {
        int cells = definition.getCellCount();
        byte[] data = new byte[cells * bandCount()];
        for (int b = 1; b <= bandCount(); b++) {
            System.arraycopy(readBytes(b, 0, 0, definition.getColumns(), definition.getRows()), 0,
                    data, (b - 1) * cells, cells);
        }
        // The no-data value is clamped to 0..255 before the byte cast, so 255 is stored as -1 in
        // Java's signed byte, and a NaN no-data value casts to 0.
        return ByteRaster.builder()
                .setGrid(gridDefinition(0, 0, definition.getColumns(), definition.getRows()))
                .setBands(bandCount())
                .setData(data)
                .setNoData((byte) Math.max(0, Math.min(255, getNoDataValue())))
                .build();
    }

    /** {x, y, width, height} of the cells the envelope touches, clipped to the grid. */
    private int[] window(Envelope envelope) {
        double cw = definition.getCellWidth();
        double ch = definition.getCellHeight();
        // Floor division maps each envelope edge to a cell index. Min and max are taken because a
        // negative cell height reverses the row order. With origin x 1000, width 30 and x from
        // 1045 to 1100, the columns are 1 to 3. With origin y 5000, height -30 and y from 4940 to
        // 4990, the rows come out as 2 and 0, giving rows 0 to 2.
        int c1 = (int) Math.floor((envelope.getMinX() - definition.getOriginX()) / cw);
        int c2 = (int) Math.floor((envelope.getMaxX() - definition.getOriginX()) / cw);
        int r1 = (int) Math.floor((envelope.getMinY() - definition.getOriginY()) / ch);
        int r2 = (int) Math.floor((envelope.getMaxY() - definition.getOriginY()) / ch);
        int x0 = Math.max(0, Math.min(c1, c2));
        int x1 = Math.min(definition.getColumns() - 1, Math.max(c1, c2));
        int y0 = Math.max(0, Math.min(r1, r2));
        int y1 = Math.min(definition.getRows() - 1, Math.max(r1, r2));
        // After clipping to the grid, an envelope that touches no cell leaves an empty range and
        // is rejected. One that crosses the edge is cut back to the cells inside.
        if (x1 < x0 || y1 < y0) {
            throw new IllegalArgumentException("Envelope lies outside the grid");
        }
        return new int[] {x0, y0, x1 - x0 + 1, y1 - y0 + 1};
    }

    @Override
    public FloatRaster getSubRaster(Envelope envelope) {
        int[] w = window(envelope);
        return floatRaster(w[0], w[1], w[2], w[3]);
    }

    @Override
    public float[] getFloatsIn(Envelope envelope) {
        int[] w = window(envelope);
        return readFloats(1, w[0], w[1], w[2], w[3]);
    }

    @Override
    public byte[] getBytesIn(Envelope envelope) {
        int[] w = window(envelope);
        return readBytes(1, w[0], w[1], w[2], w[3]);
    }

    private double[] minMax() {
        double[] minMax = new double[2];
        Band band = dataset.GetRasterBand(1);
        // The minimum and maximum are computed on each call, so getMinValue and getMaxValue2 each
        // read band 1 again.
        band.ComputeRasterMinMax(minMax);
        band.delete();
        return minMax;
    }

    @Override
    public double getMinValue() {
        return minMax()[0];
    }

    @Override
    public double getMaxValue2() {
        return minMax()[1];
    }

    @Override
    public double getNoDataValue() {
        Double[] noData = new Double[1];
        Band band = dataset.GetRasterBand(1);
        band.GetNoDataValue(noData);
        band.delete();
        // GDAL leaves the entry null when the band has no no-data value, and NaN is returned then.
        return noData[0] == null ? Double.NaN : noData[0];
    }

    @Override
    public Geometry getGeometry(int bandNumber) {
        throw new IllegalArgumentException("Not implemented");
    }

    @Override
    public float valueAt(int bandNumber, int index) {
        // index counts cells row by row: with 4 columns, index 9 is column 1 of row 2, read as a 1
        // by 1 window.
        int column = index % definition.getColumns();
        int row = index / definition.getColumns();
        return readFloats(bandNumber, column, row, 1, 1)[0];
    }

    @Override
    public void close() throws IOException {
        dataset.delete();
    }
}
