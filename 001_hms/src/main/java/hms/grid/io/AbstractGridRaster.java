/*
 * Holds the shared state and block paging for the GDAL rasters. Cells are read one block of
 * full-width rows at a time into blockValues, with block giving the block's geometry. A lookup
 * turns a flat index into a world coordinate and then into an index within the block. Subclasses
 * open the dataset and band and fill the geometry fields, then call computeBlockSize before the
 * first loadBlock.
 */
package hms.grid.io;

import hms.NativeLoader;
import hms.terrain.raster.Grid;

import org.gdal.gdal.Band;
import org.gdal.gdal.Dataset;
import org.gdal.gdal.gdal;
import org.gdal.gdalconst.gdalconstConstants;

/**
 * A raster that reads and writes data direct to file.
 */
abstract class AbstractGridRaster implements AutoCloseable {

    private static final int dataTypeSize;

    static {
        // Native GDAL libraries must be loaded before any gdal call, including the size lookup
        // below.
        NativeLoader.load();
        dataTypeSize = gdal.GetDataTypeSize(gdalconstConstants.GDT_Float32);
    }

    Dataset dataset;
    Band band;
    int bandIndex = 1; // 1-based band number
    Grid definition;
    double originX;
    double originY;
    int width;
    int height;
    double cellWidth;
    double cellHeight;
    String projection;
    private int blockWidth;
    private int blockHeight;
    Grid block;
    float[] blockValues;

    void computeBlockSize() {
        final long size = (long) width * height * dataTypeSize;
        // Half the maximum heap is the budget for one block; a raster under it becomes one block
        // holding every row.
        final long maxBlockSize = Runtime.getRuntime().maxMemory() / 2;
        blockWidth = width;

        if (size < maxBlockSize) {
            blockHeight = height;
            return;
        }

        // Otherwise the rows per block fill the budget: width 10000, size 32 and a 1,000,000,000
        // budget give 3125 rows.
        blockHeight = (int)(maxBlockSize / dataTypeSize / blockWidth);
    }

    private int blockColumn(int index) {
        // computeBlockSize always sets blockWidth to width, so this is always 0.
        return (index % width) / blockWidth;
    }

    private int blockRow(int index) {
        // index / width is the row: width 100, blockHeight 50 and index 12345 give row 123 and
        // block row 2.
        return index / width / blockHeight;
    }

    public abstract float valueAt(int band, int index);

    public float valueAt(int index) {
        return valueAt(1, index);
    }

    void selectBand(int band) {

        if (this.bandIndex == band) {
            return;
        }

        if (this.band != null) {
            this.band.delete();
        }

        this.band = dataset.GetRasterBand(band); // 1-based band index
        this.bandIndex = band;
    }

    void loadBlock(int index) {

        final int col = blockColumn(index);
        final int row = blockRow(index);

        final int x = col * blockWidth;
        final int y = row * blockHeight;

        final int w;
        final int h;

        // The last block in each direction is clipped at the raster edge.
        if (x + blockWidth < width) {
            w = blockWidth;
        } else {
            w = width - x;
        }

        if (y + blockHeight < height) {
            h = blockHeight;
        } else {
            h = height - y;
        }

        final double blockOriginX = originX + x * cellWidth;
        final double blockOriginY = originY + y * cellHeight;

        block = Grid.builder()
         .originX(blockOriginX)
         .originY(blockOriginY)
         .cellWidth(cellWidth)
         .cellHeight(cellHeight)
         .columns(w)
         .rows(h)
         .projection(projection)
         .build();

        blockValues = new float[w * h];
        band.ReadRaster(x, y, w, h, gdalconstConstants.GDT_Float32, blockValues);
    }

    public Grid getDefinition() {
        return definition;
    }

    public double getNoDataValue() {
        final Double[] noData = new Double[1];
        band.GetNoDataValue(noData);
        return noData[0] != null ? noData[0] : Double.NaN;
    }

    public String getDescription() {
        return dataset.GetDescription();
    }


    @Override
    public void close()
     throws Exception {
        band.delete();
        dataset.delete();
    }
}
