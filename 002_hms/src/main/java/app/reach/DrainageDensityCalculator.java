/*
 * Computes drainage density for one subbasin: the summed flow-step length of stream cells inside a
 * mask, divided by the subbasin polygon's area. The constructor copies the builder's inputs, reads
 * cell size and dimensions from the grid, and pads the mask, stream and flow-direction arrays with
 * a one-cell border so neighbor offsets from edge cells stay inside the arrays.
 * computeDrainageDensity scans every padded cell, using neighborIndex to find where it drains and
 * stepLength to measure that step, and tags the result with an inverse length unit taken from the
 * grid's CRS.
 */
package app.reach;

import javax.measure.Unit;

import org.locationtech.jts.geom.Geometry;

import hms.core.spatial.SpatialReferenceUtils;
import hms.grid.GridDefinition;
import hms.grid.extent.ArrayPadder;

public class DrainageDensityCalculator {
    private final GridDefinition grid;
    private final byte[] mask;
    private final byte[] streamBins;
    private byte[] flowDirections;
    private final Geometry subbasin;

    private final double cellWidth;
    private final double cellHeight;
    private final double diagonal;
    private final int columns;
    private final int rows;

    private final byte[] paddedMask;
    private final byte[] paddedStreamBins;
    private final byte[] paddedFlowDirections;
    private final int paddedColumns;

    DrainageDensityCalculator(DrainageDensityCalculatorBuilder builder) {
        this.grid = builder.grid;
        this.mask = builder.mask;
        this.streamBins = builder.streamBins;
        this.flowDirections = builder.flowDirections;
        this.subbasin = builder.subbasin;

        cellWidth = grid.getDx();
        cellHeight = grid.getDy();
        columns = grid.getNx();
        rows = grid.getNy();

        // Length of a diagonal step; for example, cells 30 wide and 40 high give 50.
        diagonal = Math.sqrt(Math.pow(cellWidth, 2) + Math.pow(cellHeight, 2));

        // Row stride in the padded arrays: the border adds one column on each side, so 4 columns
        // become 6.
        this.paddedColumns = columns + 2;
        this.paddedMask = ArrayPadder.padBytes(mask, columns, rows, 1);
        this.paddedStreamBins = ArrayPadder.padBytes(streamBins, columns, rows, 1);
        this.paddedFlowDirections = ArrayPadder.padBytes(flowDirections, columns, rows, 1);
    }

    public static DrainageDensityCalculatorBuilder builder() {
        return new DrainageDensityCalculatorBuilder();
    }

    public DrainageDensity computeDrainageDensity() {
        double totalLength = 0;
        // Border cells are scanned too; a cell whose direction code is outside 1 to 8 gets -1 from
        // neighborIndex and adds nothing.
        for (int index = 0; index < paddedMask.length; index++) {
            int currentIndex = index;
            int nextIndex = neighborIndex(currentIndex);

            // Stream cells that drain out of the mask contribute half their step length
            if ((paddedMask[currentIndex] != 0 && paddedStreamBins[currentIndex] != 0)
                    && (nextIndex != -1 && paddedMask[nextIndex] != 0)) {
                // Both the cell and the cell it drains into are in the mask, so the full step
                // counts; abs keeps the sum non-negative when a cell size is negative.
                totalLength += Math.abs(stepLength(currentIndex));
            } else if (paddedMask[currentIndex] != 0 && paddedStreamBins[currentIndex] != 0
                    && nextIndex != -1 && paddedMask[nextIndex] == 0) {
                totalLength += Math.abs(stepLength(currentIndex)) / 2;
            }
        }

        // Length per area in the grid's linear unit; for example, 300 over 90000 gives about
        // 0.0033. A zero area yields Infinity or NaN under double division.
        double density = totalLength / subbasin.getArea();

        Unit unit = SpatialReferenceUtils.getLinearUnit(grid.getCrs());
        // Length divided by length squared, which is one over the linear unit.
        Unit unitPerArea = unit.divide(unit.pow(2));

        return DrainageDensity.of(density, unitPerArea);
    }

    private double stepLength(int currentIndex) {
        // Codes 1 and 5 move along a row, 3 and 7 along a column, and even codes move diagonally;
        // any other code counts as zero length.
        switch (paddedFlowDirections[currentIndex]) {
            case 1, 5 -> { return cellWidth; }
            case 2, 4, 6, 8 -> { return diagonal; }
            case 3, 7 -> { return cellHeight; }
            default -> { return 0; }
        }
    }

    /**
     * Code 1 is the next index, 3 is one padded row back, 5 the previous index and 7 one row on;
     * each even code combines the two odd codes beside it. With 6 padded columns, index 14 and
     * code 2 give 14 - 6 + 1 = 9.
     */
    private int neighborIndex(int currentIndex) {
        int nextIndex;
        switch (paddedFlowDirections[currentIndex]) {
            case 1 -> {
                nextIndex = currentIndex + 1;
            }
            case 2 -> {
                nextIndex = currentIndex - paddedColumns + 1;
            }
            case 3 -> {
                nextIndex = currentIndex - paddedColumns;
            }
            case 4 -> {
                nextIndex = currentIndex - paddedColumns - 1;
            }
            case 5 -> {
                nextIndex = currentIndex - 1;
            }
            case 6 -> {
                nextIndex = currentIndex + paddedColumns - 1;
            }
            case 7 -> {
                nextIndex = currentIndex + paddedColumns;
            }
            case 8 -> {
                nextIndex = currentIndex + paddedColumns + 1;
            }
            default -> {
                return -1;
            }
        }
        return nextIndex;
    }
}
