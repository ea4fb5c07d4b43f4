/*
 * Opens a raster read-only through GDAL and serves cell values by paging row blocks through
 * AbstractGridRaster. Geometry comes from the dataset's geotransform and size. Reads never write
 * back, so switching block or band just rereads.
 */
package hms.grid.io;

import hms.terrain.raster.Grid;

import org.gdal.gdal.gdal;
import org.gdal.gdalconst.gdalconstConstants;
import org.locationtech.jts.geom.Coordinate;

/**
 * A GDAL-based GridReader that reads GeoTIFF and ASCII grid files
 */
class GeoTiffGridReader
        extends AbstractGridRaster
        implements GridReader, AutoCloseable {

    GeoTiffGridReader(String pathToFile) {
        this(pathToFile, 1);
    }

    GeoTiffGridReader(String pathToFile, int band) {

        dataset = gdal.Open(pathToFile, gdalconstConstants.GA_ReadOnly);
        this.band = dataset.GetRasterBand(band);

        // Terms 0 and 3 are the origin and terms 1 and 5 the signed cell sizes; the rotation terms
        // 2 and 4 are not read.
        final double[] geoTransform = dataset.GetGeoTransform();
        originX = geoTransform[0];
        originY = geoTransform[3];
        cellWidth = geoTransform[1];
        cellHeight = geoTransform[5];
        width = dataset.GetRasterXSize();
        height = dataset.GetRasterYSize();
        projection = dataset.GetProjection();

        definition = Grid.builder()
         .originX(originX)
         .originY(originY)
         .cellWidth(cellWidth)
         .cellHeight(cellHeight)
         .columns(width)
         .rows(height)
         .projection(projection)
         .build();

        computeBlockSize();
        loadBlock(0);
    }

    @Override
    public float valueAt(int band, int index) {
        final Coordinate coordinate = definition.coordinateAt(index);
        if (bandIndex != band || !block.contains(coordinate)) {
            selectBand(band);
            loadBlock(index);
        }
        final int blockIndex = block.indexOf(coordinate);
        return blockValues[blockIndex];
    }

    @Override
    public double getMaxValue2() {
        final double[] minMax = new double[2];
        // Computes the minimum and maximum over the currently selected band, which is not band 1
        // after a valueAt call on another band; element 1 is the maximum.
        band.ComputeRasterMinMax(minMax);
        return minMax[1];
    }

}
