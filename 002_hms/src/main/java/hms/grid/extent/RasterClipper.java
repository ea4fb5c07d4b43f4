/*
 * Cuts a rectangular window out of a Double, Float or Byte raster; the three methods repeat the
 * same arithmetic. Each turns the clip envelope into a cell offset and size that snap outward to
 * whole cells, and builds a GridDefinition for that window with the original cell size and CRS. It
 * then converts the whole raster into a GDAL MEM dataset through GdalDatasets, reads the window
 * from every band into a mutable raster and returns its toRaster result. An envelope the raster
 * does not fully cover returns the input object itself.
 */
package hms.grid.extent;

import hms.grid.ByteRaster;
import hms.grid.DoubleRaster;
import hms.grid.FloatRaster;
import hms.grid.GridDefinition;
import hms.grid.MutableByteRaster;
import hms.grid.MutableDoubleRaster;
import hms.grid.MutableFloatRaster;

import org.gdal.gdal.Band;
import org.gdal.gdal.Dataset;
import org.locationtech.jts.geom.Envelope;

public class RasterClipper {

    public static DoubleRaster clipDouble(DoubleRaster original, Envelope clipEnvelope) {

        // Return original if the clip envelope is not within the raster
        if (!original.getEnvelope().covers(clipEnvelope)) {
            return original;
        }

        // Current raster information
        GridDefinition oldGrid = original.getGrid();
        double dx = oldGrid.getDx();
        double dy = oldGrid.getDy();
        int nx = oldGrid.getNx();
        int ny = oldGrid.getNy();
        double ulx = oldGrid.getOriginX();
        double uly = oldGrid.getOriginY();

        // Clipped raster information
        int xOffset = (int) Math.floor((clipEnvelope.getMinX() - ulx) / dx);
        // The first row uses the edge nearest the origin: maxY on a north-up grid (dy negative),
        // minY when dy is positive. For example, uly=100, dy=-10, maxY=85, minY=52 gives yOffset 1 and ySize
        // ceil(4.8)-1 = 4.
        int yOffset = (int) Math.floor(((dy < 0 ? clipEnvelope.getMaxY() : clipEnvelope.getMinY()) - uly) / dy);
        // Capping at nx - xOffset keeps the window inside the raster when the ceiled edge lands
        // beyond the last column.
        int xSize = Math.min((int) Math.ceil((clipEnvelope.getMaxX() - ulx) / dx) - xOffset, nx - xOffset);
        int ySize = Math.min((int) Math.ceil(((dy < 0 ? clipEnvelope.getMinY() : clipEnvelope.getMaxY()) - uly) / dy) - yOffset, ny - yOffset);

        // The new origin is the corner of the first kept cell, not the envelope's own edge, so the
        // clipped grid stays aligned with the original cells.
        double newUlx = ulx + xOffset * dx;
        double newUly = uly + yOffset * dy;
        // Both edges are picked by the sign of dy, so the size is not negative. For example,
        // uly=0, dy=10, maxY=45, minY=12 gives yOffset 1, ySize 4 and origin 10. A negative size
        // would be flipped so the offset is the edge nearest the origin.
        if (ySize < 0) {
            yOffset = yOffset + ySize;
            ySize = ySize * -1;
            newUly = uly + yOffset * dy;
        }

        // Create new grid definition
        GridDefinition clipGrid = GridDefinition.builder()
                .setOriginX(newUlx)
                .setOriginY(newUly)
                .setNx(xSize)
                .setNy(ySize)
                .setDx(dx)
                .setDy(dy)
                .setCrs(oldGrid.getCrs())
                .build();

        // Convert raster to GDAL Dataset
        Dataset dataset = GdalDatasets.toDoubleDataset(original);
        // The band count comes from the converted dataset, which has one GDAL band for each raster
        // band.
        int bands = dataset.GetRasterCount();

        // Create DoubleRaster from GDAL Dataset
        MutableDoubleRaster mutable = MutableDoubleRaster.create(clipGrid, bands);
        // GDAL band numbers start at 1, and mutable.setBand receives the same index i.
        for (int i = 1; i <= bands; i++) {
            Band band = dataset.GetRasterBand(i);

            // Read clipped window
            double[] data = new double[xSize * ySize];
            // ReadRaster fills data row by row with the xSize by ySize window whose top-left cell
            // is (xOffset, yOffset).
            band.ReadRaster(xOffset, yOffset, xSize, ySize, data);

            // Populate clipped raster
            mutable.setBand(data, i);

            band.delete();
        }
        dataset.delete();

        return mutable.toRaster();
    }

    /**
     * Same arithmetic and steps as clipDouble, on float data; the y edges are chosen by the sign
     * of dy in the same way.
     */
    public static FloatRaster clipFloat(FloatRaster original, Envelope clipEnvelope) {

        if (!original.getEnvelope().covers(clipEnvelope)) {
            return original;
        }

        GridDefinition oldGrid = original.getGrid();
        double dx = oldGrid.getDx();
        double dy = oldGrid.getDy();
        int nx = oldGrid.getNx();
        int ny = oldGrid.getNy();
        double ulx = oldGrid.getOriginX();
        double uly = oldGrid.getOriginY();

        // Clipped raster information
        int xOffset = (int) Math.floor((clipEnvelope.getMinX() - ulx) / dx);
        int yOffset = (int) Math.floor(((dy < 0 ? clipEnvelope.getMaxY() : clipEnvelope.getMinY()) - uly) / dy);
        int xSize = Math.min((int) Math.ceil((clipEnvelope.getMaxX() - ulx) / dx) - xOffset, nx - xOffset);
        int ySize = Math.min((int) Math.ceil(((dy < 0 ? clipEnvelope.getMinY() : clipEnvelope.getMaxY()) - uly) / dy) - yOffset, ny - yOffset);

        double newUlx = ulx + xOffset * dx;
        double newUly = uly + yOffset * dy;
        if (ySize < 0) {
            yOffset = yOffset + ySize;
            ySize = ySize * -1;
            newUly = uly + yOffset * dy;
        }

        GridDefinition clipGrid = GridDefinition.builder()
                .setOriginX(newUlx)
                .setOriginY(newUly)
                .setNx(xSize)
                .setNy(ySize)
                .setDx(dx)
                .setDy(dy)
                .setCrs(oldGrid.getCrs())
                .build();

        // The whole raster is copied to GDAL before the window is read, so memory use follows the
        // full raster size, not the clip size.
        Dataset dataset = GdalDatasets.toFloatDataset(original);
        int bands = dataset.GetRasterCount();

        MutableFloatRaster mutable = MutableFloatRaster.create(clipGrid, bands);
        for (int i = 1; i <= bands; i++) {
            Band band = dataset.GetRasterBand(i);

            // Read clipped window
            float[] data = new float[xSize * ySize];
            band.ReadRaster(xOffset, yOffset, xSize, ySize, data);

            // Populate clipped raster
            mutable.setBand(data, i);

            band.delete();
        }
        dataset.delete();

        return mutable.toRaster();
    }

    /**
     * Same arithmetic and steps as clipDouble, reading Byte bands.
     */
    public static ByteRaster clipByte(ByteRaster original, Envelope clipEnvelope) {

        if (!original.getEnvelope().covers(clipEnvelope)) {
            return original;
        }

        GridDefinition oldGrid = original.getGrid();
        double dx = oldGrid.getDx();
        double dy = oldGrid.getDy();
        int nx = oldGrid.getNx();
        int ny = oldGrid.getNy();
        double ulx = oldGrid.getOriginX();
        double uly = oldGrid.getOriginY();

        // Clipped raster information
        int xOffset = (int) Math.floor((clipEnvelope.getMinX() - ulx) / dx);
        int yOffset = (int) Math.floor(((dy < 0 ? clipEnvelope.getMaxY() : clipEnvelope.getMinY()) - uly) / dy);
        int xSize = Math.min((int) Math.ceil((clipEnvelope.getMaxX() - ulx) / dx) - xOffset, nx - xOffset);
        int ySize = Math.min((int) Math.ceil(((dy < 0 ? clipEnvelope.getMinY() : clipEnvelope.getMaxY()) - uly) / dy) - yOffset, ny - yOffset);

        double newUlx = ulx + xOffset * dx;
        double newUly = uly + yOffset * dy;
        if (ySize < 0) {
            yOffset = yOffset + ySize;
            ySize = ySize * -1;
            newUly = uly + yOffset * dy;
        }

        GridDefinition clipGrid = GridDefinition.builder()
                .setOriginX(newUlx)
                .setOriginY(newUly)
                .setNx(xSize)
                .setNy(ySize)
                .setDx(dx)
                .setDy(dy)
                .setCrs(oldGrid.getCrs())
                .build();

        Dataset dataset = GdalDatasets.toByteDataset(original);
        int bands = dataset.GetRasterCount();

        MutableByteRaster mutable = MutableByteRaster.create(clipGrid, bands);
        for (int i = 1; i <= bands; i++) {
            Band band = dataset.GetRasterBand(i);

            // Read clipped window
            byte[] data = new byte[xSize * ySize];
            band.ReadRaster(xOffset, yOffset, xSize, ySize, data);

            // Populate clipped raster
            mutable.setBand(data, i);

            band.delete();
        }
        // Releases the MEM dataset that toByteDataset handed over.
        dataset.delete();

        return mutable.toRaster();
    }
}
