/*
 * Creates a single-band Float32 GeoTIFF for a Grid definition and sets its cells by flat index.
 * Edits go into an in-memory block of full-width rows paged by AbstractGridRaster. When an index
 * leaves the current block, that block is written to the file and the block holding the index is
 * read in. The final block reaches the file only in close, so values set without closing are lost.
 */
package hms.grid.io;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Logger;

import org.gdal.gdal.Driver;
import org.gdal.gdal.gdal;
import org.gdal.gdalconst.gdalconstConstants;
import org.locationtech.jts.geom.Coordinate;

/**
 * Grid writer for GeoTiff format. This class writes grid data to a GeoTiff file.
 */
public class GeoTiffGridWriter
        extends AbstractGridRaster
        implements AutoCloseable {

    private static final Logger log = Logger.getLogger(GeoTiffGridWriter.class.getName());

    private final Driver driver;

    GeoTiffGridWriter(GeoTiffWriterBuilder builder) {

        definition = builder.gridDefinition;
        originX = definition.getOriginX();
        originY = definition.getOriginY();
        width = definition.getColumns();
        height = definition.getRows();
        cellWidth = definition.getCellWidth();
        cellHeight = definition.getCellHeight();
        projection = definition.getProjection();
        final double noDataValue = builder.noDataValue;

        try {
            // An existing file is removed so Create starts fresh; a failed delete is only logged.
            Files.deleteIfExists(Path.of(builder.path));
        } catch (IOException ex) {
            log.warning(ex::getMessage);
        }

        // Both rotation terms are zero, so cell (col, row) sits at originX + col*cellWidth,
        // originY + row*cellHeight.
        final double[] geoTransform = new double[]{originX, cellWidth, 0, originY, 0, cellHeight};
        final String[] options = new String[]{"TILED=YES", "COMPRESS=DEFLATE", "ZLEVEL=1", "BIGTIFF=YES"};

        driver = openDriver(builder.path);
        dataset = driver.Create(builder.path, width, height, 1, gdalconstConstants.GDT_Float32, options);
        dataset.SetGeoTransform(geoTransform);
        dataset.SetProjection(projection);
        band = dataset.GetRasterBand(1);
        band.SetNoDataValue(noDataValue);

        computeBlockSize();
        // Reading block 0 from the new file gives setValue a buffer from the first call.
        loadBlock(0);
    }

    public static GeoTiffWriterBuilder builder() {
        return new GeoTiffWriterBuilder();
    }

    @Override
    public float valueAt(int band, int index) {
        final Coordinate coordinate = definition.coordinateAt(index);
        // The pending block is written before the band or block changes, so rereading never drops
        // edits.
        if (bandIndex != band || !block.contains(coordinate)) {
            flushTile();
            selectBand(band);
            loadBlock(index);
        }
        final int blockIndex = block.indexOf(coordinate);
        return blockValues[blockIndex];
    }

    public void setValue(int index, float value) {
        final Coordinate coordinate = definition.coordinateAt(index);
        if (!block.contains(coordinate)) {
            flushTile();
            loadBlock(index);
        }
        final int blockIndex = block.indexOf(coordinate);
        blockValues[blockIndex] = value;
    }

    private void flushTile() {
        if (block == null) {
            return;
        }
        // Rounding turns the block's world origin back into a pixel offset despite floating error:
        // an origin of originY + 500*cellHeight gives yOffset 500.
        final int xOffset = (int) Math.round((block.getOriginX() - originX) / cellWidth);
        final int yOffset = (int) Math.round((block.getOriginY() - originY) / cellHeight);
        final int blockColumns = block.getColumns();
        final int blockRows = block.getRows();
        band.WriteRaster(xOffset, yOffset, blockColumns, blockRows,
         gdalconstConstants.GDT_Float32, blockValues);
    }

    private static Driver openDriver(String pathToFile) {
        if (pathToFile.matches(".*\\.(tif|tiff)")) {
            return gdal.GetDriverByName("GTiff");
        }
        throw new IllegalStateException("Unknown file type");
    }

    @Override
    public void close()
     throws Exception {
        // The last block is written and the band cache flushed before the handles are released;
        // the driver is deleted last.
        flushTile();
        band.FlushCache();
        super.close();
        driver.delete();
    }
}
