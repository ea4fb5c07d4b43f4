package hms.flowpath;

import hms.grid.GridDefinition;

/**
 * Fields are package-private so the FlowPathExtractor constructor can read them directly. Arrays
 * are held by reference.
 */
public class FlowPathExtractorBuilder {

    byte[] streamRaster;
    byte[] flowDirectionRaster;
    double[] elevation;
    GridDefinition grid;

    /**
     * @param streamRaster Binary raster identifying stream/non-stream cells
     * @return This builder object
     */
    public FlowPathExtractorBuilder setStreamRaster(byte[] streamRaster) {
        this.streamRaster = streamRaster;
        return this;
    }

    /**
     * @param flowDirectionRaster Flow direction values following the D8 algorithm
     * @return This builder object
     */
    public FlowPathExtractorBuilder setFlowDirectionRaster(byte[] flowDirectionRaster) {
        this.flowDirectionRaster = flowDirectionRaster;
        return this;
    }

    /**
     * @param elevation Elevation grid to incorporate into flow paths
     * @return This builder object
     */
    public FlowPathExtractorBuilder setElevation(double[] elevation) {
        this.elevation = elevation;
        return this;
    }

    /**
     * @param grid Grid definition parameters
     * @return This builder object
     */
    public FlowPathExtractorBuilder setGrid(GridDefinition grid) {
        this.grid = grid;
        return this;
    }

    /**
     * @return Create new FlowPathExtractor with the specifications given from
     * the builder
     */
    public FlowPathExtractor build() {
        // Elevation is not checked here. It is handed to ArrayPadder exactly as set.
        if (streamRaster == null) {
            throw new IllegalArgumentException("Stream binary raster must be provided");
        }
        if (flowDirectionRaster == null) {
            throw new IllegalArgumentException("Flow direction raster must be provided");
        }
        if (grid == null) {
            throw new IllegalArgumentException("Grid definition must be provided");
        }

        return new FlowPathExtractor(this);
    }
}
