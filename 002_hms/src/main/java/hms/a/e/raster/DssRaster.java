/*
 * Reads gridded records from an HEC-DSS file as a multi-band raster, one band per record pathname.
 * The pathname given to the builder is either used as is or, when it contains '*', expanded
 * through the file catalog, and the list is cached on first use. getInfo builds and caches the
 * grid definition from the first record. Every band read goes through one shared GriddedData whose
 * pathname is switched under the object's lock, and rows are passed through ArrayFlipper.flipRows
 * to fit the top-left origin and negative dy.
 */
package hms.a.e.raster;

import hec.heclib.dss.HecDSSFileAccess;
import hec.heclib.dss.HecDssCatalog;
import hec.heclib.grid.GridData;
import hec.heclib.grid.GridInfo;
import hec.heclib.grid.GriddedData;

import hms.core.spatial.ProjectionNames;
import hms.core.spatial.SpatialReferenceUtils;
import hms.grid.ByteRaster;
import hms.grid.DoubleRaster;
import hms.grid.FloatRaster;
import hms.grid.GridDefinition;
import hms.grid.MutableByteRaster;
import hms.grid.MutableDoubleRaster;
import hms.grid.MutableFloatRaster;
import hms.core.grid.extent.ArrayFlipper;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DssRaster extends RasterSource {
    private static final Logger LOGGER = Logger.getLogger(DssRaster.class.getName());

    /**
     * Single DSS accessor for all reads; setPathname and the retrieve that follows must stay
     * together under the lock so concurrent band reads don't fetch each other's record.
     */
    private final GriddedData grid = new GriddedData();

    /**
     * Both caches use double-checked locking: the volatile field is read once without the lock,
     * then filled inside synchronized (this).
     */
    private volatile GridDefinition cachedInfo = null;
    private volatile String[] pathnames;

    DssRaster(final RasterBuilder p) {
        super(p);
        grid.setDSSFileName(path);
    }

    private String[] loadPathnames() {
        final var p = pathnames;
        // An empty array counts as not loaded, so an empty catalog result is looked up again on
        // the next call.
        if (p != null && p.length > 0) return p;

        synchronized (this) {
            if (pathnames == null || pathnames.length == 0) {
                // A wildcard pathname is matched against the file's catalog, and each match
                // becomes one band in the order the catalog returns.
                if (dssPathname.contains("*")) {
                    HecDSSFileAccess.setDefaultDSSFileName(path);
                    final var cat = new HecDssCatalog();
                    this.pathnames = cat.getCatalog(true, dssPathname);
                } else {
                    this.pathnames = new String[]{dssPathname};
                }
            }
            return pathnames;
        }
    }

    /**
     * Gets the size/dimensions of the raster.
     *
     * @return A {@link GridDefinition}.
     */
    @Override
    public GridDefinition getInfo() {
        final var i = cachedInfo;
        if (i != null) return i;
        synchronized (this) {
            if (cachedInfo == null) {
                grid.setPathname(loadPathnames()[0]);
                final GridInfo info = grid.retrieveGriddedData();

                final String srs;
                if (SpatialReferenceUtils.hasNoSpatialReference(info)) {
                    srs = ProjectionNames.defaultProjection();
                } else {
                    srs = SpatialReferenceUtils.toWkt(info.getSpatialReferenceSystem());
                }

                final var size = info.getCellSize();
                final var nx = info.getNumberOfCellsX();
                final var ny = info.getNumberOfCellsY();
                // The origin is the upper-left corner: lower-left cell indices times cell size,
                // plus ny cells up. With lower-left Y index 100, cell size 2000 and ny 50, originY
                // = 200000 + 100000 = 300000, and dy = -2000 steps downward.
                final var originX = info.getLowerLeftCellX() * size;
                final var originY = (double) (info.getLowerLeftCellY() * size) + (ny * size);

                cachedInfo = GridDefinition.builder()
                        .setOriginX(originX).setOriginY(originY)
                        .setDx(size).setDy(-size)
                        .setNx(nx).setNy(ny)
                        .setCrs(srs)
                        .build();
            }
            return cachedInfo;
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

    /**
     * Read grid data from band, starting from 1.
     *
     * @param i starting from 1.
     * @return double array of cell values, starting from top left to bottom right.
     */
    public double[] readBandDoubles(final int i) {
        final var arr = readBandFloats(i);
        final var doublearr = new double[arr.length];
        for (int is = 0; is < arr.length; is++) {
            doublearr[is] = arr[is];
        }
        return doublearr;
    }

    public float[] readBandFloats(final int i) {
        // Bands are numbered from 1 up to the pathname count; anything else throws.
        if (i >= 1 && i <= loadPathnames().length) {
            final var pathNm = loadPathnames()[i - 1];

            final var data = new GridData();
            final var status = new int[1];
            synchronized (this) {
                grid.setPathname(pathNm);
                grid.retrieveGriddedData(true, data, status);
            }
            // A non-zero status is only logged; whatever the retrieve put into data is still
            // returned.
            if (status[0] != 0) {
                LOGGER.log(Level.WARNING, String.format("DSS grid retrieve status: %s", status[0]));
            }
            // Rows are reordered using the grid width so the array starts at the top row, matching
            // getInfo's origin and negative dy.
            return ArrayFlipper.flipRows(data.getData(), getInfo().getNx());
        }
        throw new IllegalStateException("Band out of bounds");
    }

    public byte[] readBandBytes(final int i) {
        final var arr = readBandFloats(i);
        final var bytearr = new byte[arr.length];
        for (int is = 0; is < arr.length; is++) {
            // No-data takes the byte grid's no-data value (Byte.MIN_VALUE). Other cells are clamped
            // to 0 to 255 as GdalRaster reads them: 300.7 becomes 255, 200 the unsigned byte 200,
            // NaN 0.
            bytearr[is] = arr[is] == noDataValue() ? Byte.MIN_VALUE : (byte) Math.max(0, Math.min(255, arr[is]));
        }
        return bytearr;
    }

    /**
     * Reads entire raster into a memory at once.
     *
     * @return a {@link hms.grid.DoubleRaster}.
     */
    @Override
    public DoubleRaster toDoubleGrid() {
        var grid = MutableDoubleRaster.create(getInfo(), bandCount(), (float) noDataValue());
        for (int i = 1; i <= loadPathnames().length; i++) {
            grid.setBand(readBandDoubles(i), i);
        }
        return grid.toRaster();
    }

    @Override
    public FloatRaster toFloatGrid() {
        var grid = MutableFloatRaster.create(getInfo(), bandCount(), (float) noDataValue());
        for (int i = 1; i <= loadPathnames().length; i++) {
            grid.setBand(readBandFloats(i), i);
        }
        return grid.toRaster();
    }

    @Override
    public ByteRaster toByteGrid() {
        var grid = MutableByteRaster.create(getInfo(), bandCount(), Byte.MIN_VALUE);
        for (int i = 1; i <= loadPathnames().length; i++) {
            grid.setBand(readBandBytes(i), i);
        }
        return grid.toRaster();
    }

    @Override
    public double noDataValue() {
        // Equal to -Float.MAX_VALUE; readBandBytes compares float cells with it after widening to
        // double, which matches exactly.
        return -3.4028234663852886e+38f;
    }

    /**
     * Counting bands may trigger the catalog lookup.
     */
    public int bandCount() {
        return loadPathnames().length;
    }

    @Override
    public void close() throws IOException {
        grid.close();
    }
}
