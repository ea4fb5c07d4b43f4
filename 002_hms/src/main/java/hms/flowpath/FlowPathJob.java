/*
 * Reads three rasters, traces stream lines across them and writes the lines to one output file in
 * the stream raster's CRS. process reads every input before extraction starts, so an unreadable
 * file ends the run with nothing written. The grid read from the stream raster sets the indexing
 * for all three arrays handed to FlowPathExtractor.
 */
package hms.flowpath;

import hms.NativeLoader;
import hms.attribute.store.GdalFileWriter;
import hms.grid.GridDefinition;
import hms.a.e.raster.RasterSource;

import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Builds streams from flow direction and elevation rasters and writes the
 * resulting features to the destination path.
 */
public class FlowPathJob {

    static {
        // Runs once when the class is initialized, before any job can be built or processed.
        NativeLoader.load();
    }

    private static final Logger logger = Logger.getLogger(FlowPathJob.class.getName());

    private final String streamPath;
    private final String flowDirectionPath;
    private final String elevationPath;
    private final String destinationPath;

    FlowPathJob(FlowPathJobBuilder builder) {
        this.streamPath = builder.streamPath;
        this.flowDirectionPath = builder.flowDirectionPath;
        this.elevationPath = builder.elevationPath;
        this.destinationPath = builder.destinationPath;
    }

    public static FlowPathJobBuilder builder() {
        return new FlowPathJobBuilder();
    }

    public void process() {
        byte[] streamBytes;
        byte[] flowDirectionBytes;
        double[] elevation;
        GridDefinition grid;
        // Read data from files
        try (var streamFile = RasterSource.open(streamPath);
                var flowDirFile = RasterSource.open(flowDirectionPath);
                var elevationFile = RasterSource.open(elevationPath)) {
            // Only the stream raster's grid is read, and the flow direction and elevation arrays
            // are indexed with it too, so all three files must share the same cell count and
            // layout.
            grid = streamFile.getInfo();
            streamBytes = streamFile.readBytes();
            flowDirectionBytes = flowDirFile.readBytes();
            elevation = elevationFile.readDoubles();
        } catch (IOException ex) {
            // The supplier builds the message only if SEVERE is logged. Returning here skips
            // extraction and writing, and try-with-resources has already closed all three sources.
            logger.log(Level.SEVERE, ex, ex::getMessage);
            return;
        }
        String crs = grid.getCrs();

        // Derive paths from flow direction and elevation grids
        var extractor = FlowPathExtractor.builder()
                .setStreamRaster(streamBytes)
                .setFlowDirectionRaster(flowDirectionBytes)
                .setElevation(elevation)
                .setGrid(grid)
                .build();
        // The extractor clears its stream mask while walking, so this single call returns every
        // path it will ever produce.
        List paths = extractor.extractPaths();

        // Write reaches as geometries
        GdalFileWriter.newBuilder().setGeometries(paths)
                .setSrsWkt(crs)
                .setFilePath(destinationPath)
                .build()
                .write();
    }
}
