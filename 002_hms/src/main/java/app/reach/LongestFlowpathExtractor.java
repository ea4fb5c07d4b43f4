/*
 * Traces a flowpath over a gridded basin and returns it as a three-dimensional LongestFlowpath
 * line. The constructor keeps the unpadded mask and directions for FlowAccumulator and builds
 * one-cell-padded copies of the mask, directions and elevations, shifting the origin to match.
 * extractLongestFlowpath accumulates flow, then builds the line vertex by vertex. It uses
 * neighborIndex to pick the next cell and stepX and stepY to move the coordinates, so each vertex
 * sits on a cell centre. The line closes halfway toward the first cell outside the mask.
 */
package app.reach;

import java.util.ArrayList;
import java.util.List;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;

import hms.a.e.flow.FlowAccumulator;
import hms.grid.GridDefinition;
import hms.grid.extent.ArrayPadder;

public class LongestFlowpathExtractor {
    private final double paddedOriginX;
    private final double paddedOriginY;
    private final double cellWidth;
    private final double cellHeight;
    private final int columns;
    private final int rows;
    private final String lengthUnits;

    private final byte[] mask;
    private final byte[] flowDirections;
    private final byte[] paddedMask;
    private final byte[] paddedFlowDirections;
    private final float[] paddedElevations;

    private final int paddedColumns;

    LongestFlowpathExtractor(LongestFlowpathExtractorBuilder builder) {
        GridDefinition grid = builder.grid;

        double originX = grid.getOriginX();
        double originY = grid.getOriginY();
        this.cellWidth = grid.getDx();
        this.cellHeight = grid.getDy();
        columns = grid.getNx();
        rows = grid.getNy();
        // The CRS string becomes the flowpath's length-unit string.
        lengthUnits = grid.getCrs();

        this.mask = builder.mask;
        this.flowDirections = builder.flowDirections;

        float[] elevations = builder.elevations;
        this.paddedMask = ArrayPadder.padBytes(mask, columns, rows, 1);
        this.paddedFlowDirections = ArrayPadder.padBytes(flowDirections, columns, rows, 1);
        this.paddedElevations = ArrayPadder.padFloats(elevations, columns, rows, 1);

        paddedColumns = columns + 2;
        // The padded grid starts one cell before the original origin
        paddedOriginX = originX - cellWidth;
        paddedOriginY = originY - cellHeight;
    }

    public static LongestFlowpathExtractorBuilder builder() {
        return new LongestFlowpathExtractorBuilder();
    }

    public LongestFlowpath extractLongestFlowpath() {
        float[] flowAccumulation = FlowAccumulator.builder()
                .setMask(mask)
                .setFlowDirections(flowDirections)
                .setDx(cellWidth)
                .setDy(cellHeight)
                .setColumns(columns)
                .build()
                .accumulate();

        // Padded like the other arrays so that its indices line up with paddedElevations and
        // paddedFlowDirections.
        flowAccumulation = ArrayPadder.padFloats(flowAccumulation, columns, rows, 1);

        // Start at the cell with the largest accumulation and follow the flow directions downstream
        int maxAccumIndex = 0;
        // The strict comparison keeps the first index when values tie.
        for (int index = 1; index < flowAccumulation.length; index++) {
            maxAccumIndex = flowAccumulation[index] > flowAccumulation[maxAccumIndex] ? index : maxAccumIndex;
        }

        int startPositionColumn = maxAccumIndex % paddedColumns;
        // Centre of the padded column. With originX 1000 and width 10, padded column 3 gives 990 +
        // 30 + 5 = 1025, which is the centre of original column 2.
        double startXPosition = paddedOriginX + (startPositionColumn * cellWidth) + (cellWidth / 2.0);

        int startPositionRow = maxAccumIndex / paddedColumns;
        // Y grows with the row index, so codes 2 to 4, which step back one padded row, subtract
        // cellHeight in stepY.
        double startYPosition = paddedOriginY + (startPositionRow * cellHeight) + (cellHeight / 2.0);
        double startZPosition = paddedElevations[maxAccumIndex];

        Coordinate startCoordinate = new Coordinate(startXPosition, startYPosition, startZPosition);

        List<Coordinate> coordinateList = new ArrayList<>();
        coordinateList.add(startCoordinate);

        int currentIndex = maxAccumIndex;
        int nextIndex = neighborIndex(currentIndex);
        // Each pass adds the centre of the next in-mask cell with that cell's elevation. The walk
        // stops when the direction code is unknown or when the next cell lies outside the mask.
        while (nextIndex != -1 && paddedMask[nextIndex] != 0) {
            startXPosition += stepX(currentIndex);
            startYPosition += stepY(currentIndex);
            startZPosition = paddedElevations[nextIndex];
            coordinateList.add(new Coordinate(startXPosition, startYPosition, startZPosition));
            currentIndex = neighborIndex(currentIndex);
            nextIndex = neighborIndex(currentIndex);
        }

        // Half a step from the last in-mask cell puts the final point on the edge or corner it
        // shares with the cell it drains into.
        startXPosition += stepX(currentIndex) / 2.0;
        startYPosition += stepY(currentIndex) / 2.0;

        // Z is the mean of the two cells when the outside cell has a usable elevation, with NaN
        // and exactly 0.0 treated as unusable; for example, 101 and 99 give 100.
        if (nextIndex != -1 && !Double.isNaN(paddedElevations[nextIndex]) && paddedElevations[nextIndex] != 0.0) {
            startZPosition = (paddedElevations[currentIndex] + paddedElevations[nextIndex]) / 2.0f;
        } else {
            startZPosition = paddedElevations[currentIndex];
        }

        coordinateList.add(new Coordinate(startXPosition, startYPosition, startZPosition));

        Coordinate[] coordinates = coordinateList.toArray(new Coordinate[0]);
        LineString longestFlowpathString = new GeometryFactory().createLineString(coordinates);

        return LongestFlowpath.builder()
                .setGeometry(longestFlowpathString)
                .setLengthUnits(lengthUnits)
                .build();
    }

    /**
     * X offset of one step: codes 1, 2 and 8 move one column on, codes 4, 5 and 6 move one column
     * back, and all other codes stay in place.
     */
    private double stepX(int currentIndex) {
        switch (paddedFlowDirections[currentIndex]) {
            case 1, 2, 8 -> { return cellWidth; }
            case 4, 5, 6 -> { return -cellWidth; }
            default -> { return 0.0; }
        }
    }

    /**
     * Y offset of one step, matching neighborIndex: codes 2, 3 and 4 drop one padded row, and
     * codes 6, 7 and 8 add one.
     */
    private double stepY(int currentIndex) {
        switch (paddedFlowDirections[currentIndex]) {
            case 2, 3, 4 -> { return -cellHeight; }
            case 6, 7, 8 -> { return cellHeight; }
            default -> { return 0.0; }
        }
    }

    /**
     * Uses the same code-to-offset table as DrainageDensityCalculator, with the padded row stride;
     * unknown codes return -1.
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
