/*
 * Reads cell values and metadata from a raster grid file through one interface, with cells
 * addressed by a band number and a flat cell index. The static open methods choose the
 * implementation from the file extension. ASCII and GeoTIFF files go to the GDAL-backed
 * GeoTiffGridReader. DSS files go to DssGridReader, which also needs a DSS record pathname.
 * Callers own the returned reader and must close it.
 */
package hms.grid.io;

import hms.terrain.raster.Grid;

/**
 * Interface for reading grid data from file.
 */
public interface GridReader
        extends AutoCloseable {

    /**
     * Returns a float value from the raster
     * @param band the band to read
     * @param index the index of the cell
     * @return the value of the cell as float
     */
    float valueAt(int band, int index);

    /**
     * Returns a float value from the raster
     * @param index the index of the cell
     * @return the value of the cell as float
     */
    default float valueAt(int index) {
        // Bands are numbered from 1, so the index-only form reads the first band.
        return valueAt(1, index);
    }

    /**
     * Returns the grid definition
     * @return the grid definition
     */
    Grid getDefinition();

    /**
     * Returns the name or description of the grid
     * @return the name or description of the grid
     */
    String getDescription();

    /**
     * Returns the value that is used to represent no data
     * @return the value that is used to represent no data
     */
    double getNoDataValue();

    /**
     * Returns the maximum value in the grid
     * @return the maximum value in the grid
     */
    double getMaxValue2();

    /**
     * Close the reader and release resources
     * @throws Exception if an error occurs
     */
    @Override
    void close()
            throws Exception;

    /**
     * Create a grid reader for an ASCII, GeoTiff or DSS file
     * @param pathToFile path to the file
     * @param pathname the pathname of the DSS record
     * @return a grid reader
     */
    static GridReader open(String pathToFile, String pathname) {
        // String.matches must cover the whole path and is case-sensitive, so "dem.tif" matches
        // while "dem.TIF" falls through to the exception.
        if (pathToFile.matches(".*\\.(asc|tif|tiff)")) {
            return new GeoTiffGridReader(pathToFile);
        }
        if (pathToFile.matches(".*\\.dss")) {
            // A DSS file holds many records, so without a pathname there is no grid to pick.
            if (pathname == null || pathname.isEmpty()) {
                throw new IllegalArgumentException("DSS pathname must be provided");
            }
            return DssGridReader.openDss(pathToFile, pathname);
        }
        throw new IllegalArgumentException("File type not recognized");
    }

    /**
     * Create a grid reader for an ASCII or GeoTiff file
     * @param pathToFile path to the file
     * @return a grid reader
     */
    static GridReader open(String pathToFile) {
        // Only GDAL formats are accepted here; a .dss path throws because this form takes no
        // record pathname.
        if (pathToFile.matches(".*\\.(asc|tif|tiff)")) {
            return new GeoTiffGridReader(pathToFile);
        }
        throw new IllegalArgumentException("File type not recognized");
    }

}
