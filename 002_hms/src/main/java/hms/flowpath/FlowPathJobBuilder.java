package hms.flowpath;

/**
 * Collects paths for FlowPathJob. build() checks that the three input paths are present.
 */
public class FlowPathJobBuilder {

    String streamPath;
    String flowDirectionPath;
    String elevationPath;
    String destinationPath;

    /**
     * @param streamPath Path to input stream-map rasters
     * @return This builder object
     */
    public FlowPathJobBuilder setStreamPath(String streamPath) {
        this.streamPath = streamPath;
        return this;
    }

    /**
     * @param flowDirectionPath Path to flow direction raster
     * @return This builder object
     */
    public FlowPathJobBuilder setFlowDirectionPath(String flowDirectionPath) {
        this.flowDirectionPath = flowDirectionPath;
        return this;
    }

    /**
     * @param elevationPath Path to elevation raster
     * @return This builder object
     */
    public FlowPathJobBuilder setElevationPath(String elevationPath) {
        this.elevationPath = elevationPath;
        return this;
    }

    /**
     * @param destinationPath Path to write stream geometries
     * @return This builder object
     */
    public FlowPathJobBuilder setDestinationPath(String destinationPath) {
        this.destinationPath = destinationPath;
        return this;
    }

    /**
     * @return Create new FlowPathJob with the specifications given from
     * the builder
     */
    public FlowPathJob build() {
        // Only the three input paths are required here. destinationPath is passed on to the writer
        // as set.
        if (streamPath == null) {
            throw new IllegalArgumentException("Path to stream binary raster must be provided");
        }
        if (flowDirectionPath == null) {
            throw new IllegalArgumentException("Path to flow direction raster must be provided");
        }
        if (elevationPath == null) {
            throw new IllegalArgumentException("Path to elevation raster must be provided");
        }

        return new FlowPathJob(this);
    }
}
