package hms.flowpath;

import java.util.ArrayList;
import java.util.List;

import hms.grid.GridDefinition;
import hms.grid.extent.ArrayPadder;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;

/**
 * Applies the D8 algorithm to derive flow paths from flow direction and
 * elevation grids.
 */
public class FlowPathExtractor {

    /**
     * Cell sizes come straight from the grid and are used unsigned: moving one row down the array
     * always adds cellHeight to y.
     */
    private final double cellWidth;
    private final double cellHeight;
    private final int columns;
    private final double originX;
    private final double originY;
    private final byte[] streamMask;
    private final byte[] flowDirection;
    private final double[] elevation;

    FlowPathExtractor(FlowPathExtractorBuilder builder) {
        byte[] streamRaster = builder.streamRaster;
        byte[] flowDirectionRaster = builder.flowDirectionRaster;
        double[] elevationRaster = builder.elevation;
        GridDefinition grid = builder.grid;

        int nx = grid.getNx();
        int ny = grid.getNy();

        this.cellWidth = grid.getDx();
        this.cellHeight = grid.getDy();

        double gridOriginX = grid.getOriginX();
        double gridOriginY = grid.getOriginY();

        // Row width of the padded arrays (nx + 2). All index arithmetic in downstreamIndex must
        // use this, not nx.
        this.columns = nx + 2;
        // Origin moves back one cell so padded column 1 lands on the grid origin. Example:
        // gridOriginX 100, cellWidth 10 gives originX 90, and column 1's centre is 90 + 10 + 5 =
        // 105.
        this.originX = gridOriginX - cellWidth;
        this.originY = gridOriginY - cellHeight;

        // A one-cell border on every side lets edge cells step to a neighbour with index
        // arithmetic that stays inside the array.
        this.streamMask = ArrayPadder.padBytes(streamRaster, nx, ny, 1);
        this.flowDirection = ArrayPadder.padBytes(flowDirectionRaster, nx, ny, 1);
        this.elevation = ArrayPadder.padDoubles(elevationRaster, nx, ny, 1);
    }

    public static FlowPathExtractorBuilder builder() {
        return new FlowPathExtractorBuilder();
    }

    /**
     * Walks downstream from every stream cell, adding one vertex per cell centre with z from
     * elevation. Each cell is visited once because it is cleared from the mask. A line is emitted
     * whenever the next cell is no longer in the mask or has no valid direction code. This method
     * changes streamMask, so a second call finds no stream cells.
     */
    public List extractPaths() {
        GeometryFactory factory = new GeometryFactory();
        List lines = new ArrayList<>();
        // Cells already walked, so a cleared cell can be told apart from a non-stream cell
        boolean[] visited = new boolean[streamMask.length];
        // Paths start at stream heads only (stream cells no stream cell drains into), so each
        // stream is walked whole from its head, whatever the order of its cells in the raster.
        boolean[] fed = new boolean[streamMask.length];
        for (int i = 0; i < streamMask.length; i++) {
            int ds = downstreamIndex(i);
            if (streamMask[i] == 1 && ds != -1 && streamMask[ds] == 1) {
                fed[ds] = true;
            }
        }
        // Loop through stream mask raster
        for (int i = 0; i < streamMask.length; i++) {
            if (fed[i]) {
                continue;
            }
            List coordinates = new ArrayList<>();
            // Start a new path if cell is in the stream mask
            int cell = i;
            int ds = downstreamIndex(cell);
            // A cell whose direction code is outside 1 to 8 has ds == -1, so it is neither emitted
            // nor followed.
            while (streamMask[cell] == 1 && ds != -1) {
                // Calculate position at center of pixel
                int column = cell % columns;
                double x = originX + column * cellWidth + cellWidth / 2.0;
                int row = cell / columns;
                double y = originY + row * cellHeight + cellHeight / 2.0;
                double z = elevation[cell];
                coordinates.add(new Coordinate(x, y, z));

                // Clear cell from mask since it has been processed already
                streamMask[cell] = 0;
                visited[cell] = true;

                // Add endpoint coordinates if the next cell is not in the mask or ends the walk
                if (streamMask[ds] == 0 || downstreamIndex(ds) == -1) {
                    // Add a half-cell endpoint where the path leaves the stream cells
                    if (!visited[ds] && streamMask[ds] == 0) {
                        // Half a step reaches the edge shared with the downstream cell. Example:
                        // code 1, centre x 105, cellWidth 10 gives xb 110.
                        double xb = x + deltaX(cell) / 2.0;
                        double yb = y + deltaY(cell) / 2.0;
                        double zb = elevation[cell];
                        coordinates.add(new Coordinate(xb, yb, zb));

                        // Create a new line from the collected vertices
                        LineString ls = factory.createLineString((Coordinate[]) coordinates.toArray(new Coordinate[0]));
                        lines.add(ls);
                    } else {
                        // Extend to the center of the downstream cell
                        double xb = x + deltaX(cell);
                        double yb = y + deltaY(cell);
                        // The elevation is read from the downstream cell because this vertex sits
                        // at that cell's centre.
                        double zb = elevation[ds];
                        coordinates.add(new Coordinate(xb, yb, zb));

                        // Create a new line from the collected vertices
                        LineString ls = factory.createLineString((Coordinate[]) coordinates.toArray(new Coordinate[0]));
                        lines.add(ls);
                    }
                }

                // Get index of next downstream cell
                cell = downstreamIndex(cell);
                // Looking ahead one step stops the walk before it enters a cell that has no valid
                // direction.
                ds = downstreamIndex(cell);
            }
        }

        return lines;
    }

    // Follows the D8 algorithm to get the next downstream cell index
    private int downstreamIndex(int index) {
        // Codes run counter-clockwise from +1 column: 1 is +x, 3 is the previous row, 5 is -x, 7
        // is the next row. deltaX and deltaY must keep the same mapping.
        switch (flowDirection[index]) {
            case 1:
                return index + 1;
            case 2:
                return index - columns + 1;
            case 3:
                return index - columns;
            case 4:
                return index - columns - 1;
            case 5:
                return index - 1;
            case 6:
                return index + columns - 1;
            case 7:
                return index + columns;
            case 8:
                return index + columns + 1;
            default:
                return -1;
        }
    }

    // Gets offset in the x-direction
    private double deltaX(int index) {
        // Codes 3 and 7 move only between rows, so they have no x offset.
        switch (flowDirection[index]) {
            case 8:
            case 1:
            case 2:
                return cellWidth;
            case 4:
            case 5:
            case 6:
                return -cellWidth;
            default:
                return 0;
        }
    }

    // Gets offset in the y-direction
    private double deltaY(int index) {
        // Moving +columns raises y by cellHeight, because y grows with row index.
        switch (flowDirection[index]) {
            case 8:
            case 7:
            case 6:
                return cellHeight;
            case 4:
            case 3:
            case 2:
                return -cellHeight;
            default:
                return 0;
        }
    }
}
