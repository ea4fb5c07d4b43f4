/*
 * Collects the five inputs for DrainageDensityCalculator, whose constructor reads these
 * package-private fields directly; build refuses to construct the calculator until every input is
 * set.
 */
package app.reach;

import org.locationtech.jts.geom.Geometry;

import hms.grid.GridDefinition;

public class DrainageDensityCalculatorBuilder {
    GridDefinition grid;
    byte[] mask;
    byte[] streamBins;
    byte[] flowDirections;
    Geometry subbasin;

    /**
     * Each setter stores the reference as given and returns this for chaining; calling a setter
     * twice keeps the last value.
     */
    public DrainageDensityCalculatorBuilder setGrid(GridDefinition grid) {
        this.grid = grid;
        return this;
    }

    public DrainageDensityCalculatorBuilder setMask(byte[] mask) {
        this.mask = mask;
        return this;
    }

    public DrainageDensityCalculatorBuilder setStreamBins(byte[] streamBins) {
        this.streamBins = streamBins;
        return this;
    }

    public DrainageDensityCalculatorBuilder setFlowDirections(byte[] flowDirections) {
        this.flowDirections = flowDirections;
        return this;
    }

    public DrainageDensityCalculatorBuilder setSubbasin(Geometry subbasin) {
        this.subbasin = subbasin;
        return this;
    }

    /**
     * Only null checks run here, in field order, so when several inputs are missing the
     * IllegalArgumentException reports just the first one; array lengths are not compared with the
     * grid.
     */
    public DrainageDensityCalculator build() {
        if (grid == null) {
            throw new IllegalArgumentException("Grid definition must be provided");
        }
        if (mask == null) {
            throw new IllegalArgumentException("Mask array must be provided");
        }
        if (streamBins == null) {
            throw new IllegalArgumentException("Stream bin array must be provided");
        }
        if (flowDirections == null) {
            throw new IllegalArgumentException("Flow direction array must be provided");
        }
        if (subbasin == null) {
            throw new IllegalArgumentException("Subbasin geometry must be provided");
        }

        return new DrainageDensityCalculator(this);
    }
}
