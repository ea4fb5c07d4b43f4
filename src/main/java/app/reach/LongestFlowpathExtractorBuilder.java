/*
 * Holds the four inputs of a LongestFlowpathExtractor as chained setters give them, and passes
 * itself to the extractor's constructor once build has found none of them null.
 */
package app.reach;

import hms.grid.GridDefinition;

/**
 * Collects the inputs of a LongestFlowpathExtractor: the grid, the subbasin mask, the D8 flow
 * directions and the elevations, all row-major over the grid's cells.
 */
public class LongestFlowpathExtractorBuilder {
    GridDefinition grid;
    /**
     * The array setters store the caller's array references without copying them.
     */
    byte[] mask;
    byte[] flowDirections;
    float[] elevations;

    public LongestFlowpathExtractorBuilder setGridDefinition(GridDefinition grid) {
        this.grid = grid;
        return this;
    }

    public LongestFlowpathExtractorBuilder setMask(byte[] mask) {
        this.mask = mask;
        return this;
    }

    public LongestFlowpathExtractorBuilder setFlowDirections(byte[] flowDirections) {
        this.flowDirections = flowDirections;
        return this;
    }

    public LongestFlowpathExtractorBuilder setElevations(float[] elevations) {
        this.elevations = elevations;
        return this;
    }

    /**
     * Only presence is checked here, not whether the array lengths match the grid. The first null
     * input, in the order grid, mask, flow directions, elevations, decides the exception message.
     */
    public LongestFlowpathExtractor build() {
        if (grid == null) {
            throw new IllegalArgumentException("Grid definition must be provided");
        }
        if (mask == null) {
            throw new IllegalArgumentException("Mask must be provided");
        }
        if (flowDirections == null) {
            throw new IllegalArgumentException("Flow directions must be provided");
        }
        if (elevations == null) {
            throw new IllegalArgumentException("Elevations must be provided");
        }
        return new LongestFlowpathExtractor(this);
    }
}
