/*
 * Reads one or more DSS grid records as the bands of a single grid. A pathname containing "*" is
 * expanded through the DSS catalog into one band per matching record, in catalog order; a plain
 * pathname gives one band. The grid geometry comes from the first band's header. All reads go
 * through one shared GriddedData whose pathname is switched before each retrieve. Only the most
 * recently read band is cached, so callers that alternate between bands pay a file read on each
 * switch.
 */
package hms.grid.io;

import hec.heclib.dss.HecDSSFileAccess;
import hec.heclib.dss.HecDssCatalog;
import hec.heclib.grid.GridData;
import hec.heclib.grid.GridInfo;
import hec.heclib.grid.GriddedData;

import hms.terrain.grid.ByteGridBuilder;
import hms.grid.ByteRaster;
import hms.terrain.grid.DoubleGridBuilder;
import hms.grid.DoubleRaster;
import hms.terrain.grid.FloatGridBuilder;
import hms.grid.FloatRaster;
import hms.terrain.raster.Grid;
import hms.terrain.spatial.DefaultSpatialReference;
import hms.core.spatial.SpatialReferenceUtils;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;

/**
 * Reads gridded data from a DSS file, one band per matching DSS record.
 */
public class DssGridReader
        extends DssGridBase
        implements GridReader {

    private static final Logger log = Logger.getLogger(DssGridReader.class.getName());

    /**
     * Shared by every read; its pathname is changed per call, so a retrieve must not interleave
     * with another pathname change.
     */
    private final GriddedData griddedData = new GriddedData();
    /**
     * Volatile with the null check before the lock, so after the first load readers skip
     * synchronization and still see the fully built value.
     */
    private volatile Grid definition;
    private volatile String[] bandPathnames;

    /**
     * 0 means nothing is cached, since bands start at 1; close sets it back to 0.
     */
    private int currentBand;
    private float[] currentValues;

    DssGridReader(DssGridOptions options) {
        super(options);
        griddedData.setDSSFileName(pathToFile);
    }

    /**
     * Open a DSS file and return a DssGridReader
     * @param pathToFile  the path to the DSS file
     * @param pathname    the pathname to the grid
     * @return a DssGridReader
     */
    public static DssGridReader openDss(String pathToFile, String pathname) {
        return (DssGridReader) DssGridBase.create(pathToFile, pathname);
    }

    private String[] loadBandPathnames() {
        String[] paths = bandPathnames;
        // An empty array counts as not loaded, so an empty catalog is queried again on every call.
        if (paths != null && paths.length > 0) {
            return paths;
        }
        synchronized (this) {
            if (bandPathnames == null || bandPathnames.length == 0) {
                if (pathname.contains("*")) {
                    HecDSSFileAccess.setDefaultDSSFileName(pathToFile);
                    // Each catalog pathname becomes one band, band n being element n-1.
                    bandPathnames = new HecDssCatalog().getCatalog(true, pathname);
                } else {
                    bandPathnames = new String[]{pathname};
                }
            }
            return bandPathnames;
        }
    }

    @Override
    public Grid loadDefinition() {
        if (definition != null) {
            return definition;
        }
        synchronized (this) {
            if (definition == null) {
                // Only the first band's header is read to build the geometry; no other band's
                // header is consulted.
                griddedData.setPathname(loadBandPathnames()[0]);
                final GridInfo gridInfo = griddedData.retrieveGriddedData();

                final String wkt;
                if (SpatialReferenceUtils.hasNoSpatialReference(gridInfo)) {
                    wkt = DefaultSpatialReference.getWkt();
                } else {
                    wkt = SpatialReferenceUtils.toWkt(gridInfo.getSpatialReferenceSystem());
                }
                final float cellSize = gridInfo.getCellSize();
                final int ncols = gridInfo.getNumberOfCellsX();
                final int nrows = gridInfo.getNumberOfCellsY();
                // The lower-left corner is stored as cell indices, so origin is index times cell
                // size: a lower-left X index of 100 with cell size 2000 gives originX 200000.
                final double originX = gridInfo.getLowerLeftCellX() * cellSize;
                final double originY = gridInfo.getLowerLeftCellY() * cellSize;
                // Width and height both take the single DSS cell size, so cellHeight here is
                // positive.
                definition = Grid.builder()
                 .originX(originX)
                 .originY(originY)
                 .cellWidth(cellSize)
                 .cellHeight(cellSize)
                 .columns(ncols)
                 .rows(nrows)
                 .projection(wkt)
                 .build();
            }
        }
        return definition;
    }

    @Override
    public Grid getDefinition() {
        return loadDefinition();
    }

    @Override
    public String getDescription() {
        return griddedData.DSSFileName();
    }

    @Override
    public double[] getDoubles() {
        return getDoubleBand(1);
    }

    @Override
    public float[] getFloats() {
        return getFloatBand(1);
    }

    @Override
    public byte[] getBytes() {
        return getByteBand(1);
    }

    public double[] getDoubleBand(int bandNumber) {
        final float[] floats = getFloatBand(bandNumber);
        final double[] doubles = new double[floats.length];
        for (int i = 0; i < floats.length; i++) {
            doubles[i] = floats[i];
        }
        return doubles;
    }

    public float[] getFloatBand(int bandNumber) {
        // bandNumber is 1-based; 0 or more than the band count throws IllegalStateException.
        if (bandNumber < 1 || bandNumber > loadBandPathnames().length) {
            throw new IllegalStateException("Band out of bounds");
        }
        synchronized (this) {
            // Returns the same array the cache holds, and a later load of another band replaces the
            // field.
            if (currentBand == bandNumber) {
                return currentValues;
            }
            final String bandPath = loadBandPathnames()[bandNumber - 1];
            griddedData.setPathname(bandPath);
            final GridData gridData = new GridData();
            final int[] status = new int[1];
            griddedData.retrieveGriddedData(true, gridData, status);
            // A nonzero status is logged and the read fails; nothing is cached.
            if (status[0] != 0) {
                log.log(Level.WARNING, String.format("DSS grid retrieve status: %s", status[0]));
                throw new IllegalStateException(String.format("DSS grid retrieve status: %s", status[0]));
            }
            currentValues = gridData.getData();
            currentBand = bandNumber;
            return currentValues;
        }
    }

    public byte[] getByteBand(int bandNumber) {
        final float[] floats = getFloatBand(bandNumber);
        final byte[] bytes = new byte[floats.length];
        for (int i = 0; i < floats.length; i++) {
            // Java narrows float to int toward zero and then keeps the low 8 bits, so 3.7 becomes
            // 3 and 200.0 becomes -56.
            bytes[i] = floats[i] == (float) getNoDataValue() ? (byte) -128 : (byte) floats[i];
        }
        return bytes;
    }

    @Override
    public DoubleRaster toDoubleRaster() {
        // getMinValue is passed to the builder as a float. Each band is then read in turn,
        // replacing the one-band cache every time.
        final DoubleGridBuilder builder
         = DoubleGridBuilder.create(loadDefinition(), getBandCount(), (float) getMinValue());
        for (int bandNumber = 1; bandNumber <= loadBandPathnames().length; bandNumber++) {
            builder.setBand(getDoubleBand(bandNumber), bandNumber);
        }
        return builder.build();
    }

    public FloatGridBuilder toFloatGrid() {
        final FloatGridBuilder builder
         = FloatGridBuilder.create(loadDefinition(), getBandCount(), (float) getMinValue());
        for (int bandNumber = 1; bandNumber <= loadBandPathnames().length; bandNumber++) {
            builder.setBand(getFloatBand(bandNumber), bandNumber);
        }
        return builder;
    }

    @Override
    public FloatRaster toFloatRaster() {
        return toFloatGrid().build();
    }

    @Override
    public FloatRaster getSubRaster(Envelope envelope) {
        throw new IllegalArgumentException("Not implemented");
    }

    @Override
    public ByteRaster toByteRaster() {
        // -128 is passed where the float and double builders get getMinValue.
        final ByteGridBuilder builder
         = ByteGridBuilder.create(loadDefinition(), getBandCount(), (byte) -128);
        for (int bandNumber = 1; bandNumber <= loadBandPathnames().length; bandNumber++) {
            builder.setBand(getByteBand(bandNumber), bandNumber);
        }
        return builder.build();
    }

    @Override
    public float[] getFloatsIn(Envelope envelope) {
        throw new IllegalArgumentException("Not implemented");
    }

    @Override
    public byte[] getBytesIn(Envelope envelope) {
        throw new IllegalArgumentException("Not implemented");
    }

    @Override
    public double getMinValue() {
        // The same constant is returned by getNoDataValue.
        return -3.4028234663852886E38;
    }

    @Override
    public double getNoDataValue() {
        return -3.4028234663852886E38;
    }

    @Override
    public double getMaxValue2() {
        // Reads the header of the first band pathname and leaves that pathname set on griddedData.
        synchronized (this) {
            griddedData.setPathname(loadBandPathnames()[0]);
            final GridInfo gridInfo = griddedData.retrieveGriddedData();
            return gridInfo.getMaxValue();
        }
    }

    public int getBandCount() {
        return loadBandPathnames().length;
    }

    @Override
    public Geometry getGeometry(int bandNumber) {
        throw new IllegalArgumentException("Not implemented");
    }

    @Override
    public float valueAt(int bandNumber, int index) {
        final float[] floats = getFloatBand(bandNumber);
        // The whole band is loaded, or taken from the cache, before the lookup; index must be
        // below the band's cell count.
        return floats[index];
    }

    @Override
    public void close()
     throws IOException {
        // Dropping the cache makes the next band request read the file again.
        griddedData.close();
        synchronized (this) {
            currentBand = 0;
            currentValues = null;
        }
    }
}
