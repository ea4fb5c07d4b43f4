/*
 * Scales each raster cell by a factor computed once, at build time, as the ratio of a reference
 * raster's value at a shifted copy of the grid's cell centers to its value at the original
 * centers. computeFactors reads the reference raster named by name and maps cell centers into its
 * coordinate system; adjust then multiplies incoming data by those factors cell by cell. The
 * enabled flag can only be cleared here, and adjust itself does not consult it.
 */
package hms.model.met.frequency;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.grid.io.GridReader;
import hms.grid.FloatRaster;
import hms.terrain.raster.Grid;
import hms.core.spatial.CoordinateTransformer;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.measure.Quantity;
import javax.measure.quantity.Length;

import org.locationtech.jts.geom.Coordinate;

/**
 * This class implements a spatial gridded adjustment. The grid data are used to compute the array
 * of factors used to multiply the grid values provided in the adjust method.
 */
public class SpatialGridAdjuster implements GridAdjuster {
    private static final Logger LOG = Logger.getLogger(SpatialGridAdjuster.class.getName());
    private final String name;
    private final Grid grid;
    private final Quantity<Length> minDistance;
    private final Quantity<Length> maxDistance;
    /**
     * One factor per grid cell in cell-center order, defaulting to 1.0 so cells without a computed
     * factor leave data unchanged.
     */
    private final float[] factors;
    private final AtomicBoolean enabled = new AtomicBoolean(true);

    SpatialGridAdjuster(GridAdjusterBuilder builder) {
        this.name = builder.name;
        this.grid = builder.grid;
        this.minDistance = builder.minDistance;
        this.maxDistance = builder.maxDistance;
        this.factors = new float[grid.getRows() * grid.getColumns()];
        Arrays.fill(factors, 1.0f);
        computeFactors();
    }

    static GridAdjusterBuilder builder() {
        return new GridAdjusterBuilder();
    }

    private void computeFactors() {
        // Centers of the shifted grid line up by index with the original's, so factor ii divides
        // the reference value at the shifted center by the value at the original center.
        Grid outer = this.grid.translate(minDistance, maxDistance);
        Coordinate[] inners = this.grid.getCellCenters();
        Coordinate[] outers = outer.getCellCenters();
        boolean outOfBounds = false;
        try (GridReader gridReader = GridReader.open(name)) {
            Grid demRaster = gridReader.getDefinition();
            String sourceCrs = demRaster.getCrs();
            try (CoordinateTransformer coordinateTransform = CoordinateTransformer.builder().from(grid.getCrs()).to(sourceCrs).build()) {
                for (int ii = 0; ii < this.factors.length; ii++) {
                    int innerIdx = demRaster.indexOf(coordinateTransform.transform(inners[ii]));
                    int outerIdx = demRaster.indexOf(coordinateTransform
                            .transform(outers[ii]));
                    if (demRaster.contains(innerIdx) && demRaster.contains(outerIdx)) {
                        this.factors[ii] = gridReader.valueAt(outerIdx) / gridReader.valueAt(innerIdx);
                    } else {
                        // When either center falls outside the reference raster the factor keeps
                        // its 1.0 default, and one warning covers all such cells.
                        outOfBounds = true;
                    }
                }
            }
            if (outOfBounds) {
                ErrorProcessor.notifyError(20145, null, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            }
        } catch (Exception ex) {
            // A failure to open or read the reference raster is logged and all factors are reset
            // to 1.0, so no cell keeps a partly computed factor.
            LOG.log(Level.SEVERE, ex, ex::getMessage);
            Arrays.fill(factors, 1.0f);
        }
    }

    /**
     * Adjust the data contained in the FloatRaster and return a new, adjusted FloatRaster.
     *
     * @param sourceRaster the source data
     * @return the adjusted Raster
     */
    @Override
    public FloatRaster adjust(FloatRaster sourceRaster) {
        float[] sourceData = sourceRaster.getBand(1);
        float noData = sourceRaster.getNoDataValue();
        float[] result = new float[sourceData.length];
        // No-data cells stay no-data; the source must have the same cell count and order as the
        // grid the factors came from.
        Arrays.fill(result, noData);
        for (int ii = 0; ii < sourceData.length; ii++) {
            float s = sourceData[ii];
            if (s != noData) {
                result[ii] = factors[ii] * s;
            }
        }
        return FloatRaster.builder()
                .setGrid(sourceRaster.getGrid())
                .setNoData(sourceRaster.getNoDataValue())
                .setData(result)
                .setBands(1)
                .build();
    }

    @Override
    public void disable() {
        enabled.set(false);
    }

    @Override
    public boolean isEnabled() {
        return enabled.get();
    }
}
