package hms.grid.io;

import java.io.IOException;

import hms.grid.ByteRaster;
import hms.grid.DoubleRaster;
import hms.grid.FloatRaster;
import hms.terrain.raster.Grid;

import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;

/**
 * A grid read from a file, whole or by band: DSS grid records (DssGridReader) or a raster file
 * GDAL reads, such as GeoTIFF or ASCII grid (GdalGridFile). open picks the kind from the file
 * extension. Callers own the result and must close it.
 */
public abstract class DssGridBase implements AutoCloseable {

    /** The file read. */
    protected final String pathToFile;
    /** The DSS record pathname (null for other files). */
    protected final String pathname;

    protected DssGridBase(DssGridOptions options) {
        this.pathToFile = options.pathToFile;
        this.pathname = options.pathname;
    }

    /** A reader of the grid file; a DSS file needs a record pathname, see open(String, String). */
    public static DssGridBase open(String pathToFile) throws IOException {
        return open(pathToFile, null);
    }

    public static DssGridBase open(String pathToFile, String pathname) throws IOException {
        if (pathToFile.toLowerCase().endsWith(".dss")) {
            if (pathname == null || pathname.isEmpty()) {
                throw new IllegalArgumentException("DSS pathname must be provided");
            }
            return create(pathToFile, pathname);
        }
        return new GdalGridFile(new DssGridOptions(pathToFile, pathname));
    }

    /** A reader of the DSS grid records pathname selects in the file. */
    public static DssGridBase create(String pathToFile, String pathname) {
        return new DssGridReader(new DssGridOptions(pathToFile, pathname));
    }

    public abstract Grid loadDefinition();

    public abstract Grid getDefinition();

    public abstract String getDescription();

    public abstract double[] getDoubles();

    public abstract float[] getFloats();

    public abstract byte[] getBytes();

    public abstract DoubleRaster toDoubleRaster();

    public abstract FloatRaster toFloatRaster();

    public abstract FloatRaster getSubRaster(Envelope envelope);

    public abstract ByteRaster toByteRaster();

    public abstract float[] getFloatsIn(Envelope envelope);

    public abstract byte[] getBytesIn(Envelope envelope);

    public abstract double getMinValue();

    public abstract double getNoDataValue();

    public abstract double getMaxValue2();

    public abstract Geometry getGeometry(int bandNumber);

    public abstract float valueAt(int bandNumber, int index);

    @Override
    public abstract void close() throws IOException;

    /** All bands as floats. */
    public FloatRaster getRaster() {
        return toFloatRaster();
    }

    /** All bands as doubles. */
    public DoubleRaster readRaster() {
        return toDoubleRaster();
    }

    public int getWidth() {
        return getDefinition().getColumns();
    }

    public int getHeight() {
        return getDefinition().getRows();
    }
}
