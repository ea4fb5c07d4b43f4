/*
 * Computes, for each cell of a masked grid, the length of its flow path downstream, following
 * direction codes 1 to 8 (east, then counterclockwise to southeast) and weighting each step by the
 * cell width, height or diagonal. The builder's mask and direction arrays are padded by one cell.
 * accumulate checks that the border of the padded mask is zero, then walks each cell's path in
 * parallel into one shared array, reusing totals already stored downstream, and crops the result
 * with ArrayPadder.
 */
package hms.a.e.flow;

import hms.grid.extent.ArrayPadder;

import java.util.stream.IntStream;

public class FlowAccumulator {

    private final float dx;
    private final float dy;
    /**
     * Hypotenuse of dx and dy: about 42.43 for 30 by 30 cells.
     */
    private final float diagonal;

    private final int nx;
    private final int ny;
    private final int size;

    private final byte[] mask;
    private final byte[] flowDirections;

    /**
     * Per-cell path length on the padded grid; zero doubles as "not yet computed".
     */
    private final float[] accumulation;

    FlowAccumulator(final FlowAccumulatorBuilder p) {
        final var elevations = p.mask;
        final var directions = p.flowDirections;
        final var nx = p.columns;

        this.dx = (float) p.dx;
        this.dy = (float) p.dy;
        final int ny = elevations.length / nx;

        this.diagonal = (float) Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));

        this.mask = ArrayPadder.padBytes(elevations, nx, ny, 1);
        this.flowDirections = ArrayPadder.padBytes(directions, nx, ny, 1);
        this.size = mask.length;

        // From here on nx and ny are the padded sizes, two more than the input.
        this.nx = nx + 2;
        this.ny = ny + 2;

        this.accumulation = new float[this.size];
    }

    public static FlowAccumulatorBuilder builder() {
        return new FlowAccumulatorBuilder();
    }

    public float[] accumulate() {
        // The walk below stops on a zero-mask cell before following its direction, so a zero
        // border keeps every downstream index inside the padded array.
        IntStream.range(0, nx - 1) // Top row
                .parallel()
                .forEach(i -> {
                    if (mask[i] != 0) throw new IllegalStateException("Non-zero mask boundary value");
                });
        IntStream.iterate(0, val -> val + nx) // Left column
                .limit(size / nx)
                .parallel()
                .forEach(i -> {
                    if (mask[i] != 0) throw new IllegalStateException("Non-zero mask boundary value");
                });
        IntStream.iterate(nx - 1, val -> val + nx) // Right column
                .limit(size / nx)
                .parallel()
                .forEach(i -> {
                    if (mask[i] != 0) throw new IllegalStateException("Non-zero mask boundary value");
                });
        IntStream.range(size - nx, size) // Last row
                .parallel()
                .forEach(i -> {
                    if (mask[i] != 0) throw new IllegalStateException("Non-zero mask boundary value");
                });


        // Each cell adds the step length of every cell it leaves. With dx = dy = 30, an
        // east-flowing cell whose neighbour flows northeast into a zero-mask cell gets 30 + 42.43
        // = 72.43. Reaching a non-zero stored total adds that total and ends the walk early.
        IntStream.range(0, size)
                .parallel()
                .forEach(index -> {
                    var accumulatedDistance = 0f;
                    var flowIndex = index;

                    while (mask[flowIndex] != 0) {
                        final var flowTarget = downstream(flowIndex);
                        // Codes outside 1 to 8 end the walk; stepLength gives 0 for them, so
                        // nothing is added.
                        if (flowTarget == -1) { // No downstream cell
                            accumulatedDistance += stepLength(flowIndex);
                            break;
                        }
                        final var val = accumulation[flowTarget];

                        if (val != 0) { // Reached a cell which has already been calculated
                            accumulatedDistance += val + stepLength(flowIndex);
                            break;
                        }

                        accumulatedDistance += stepLength(flowIndex);
                        flowIndex = flowTarget;
                    }
                    accumulation[index] = accumulatedDistance;
                });
        return ArrayPadder.cropFloats(accumulation, nx, ny, 1);
    }

    private float stepLength(final int i) {
        return switch (flowDirections[i]) {
            case 1, 5 -> // East and West
                    dx;
            case 2, 4, 6, 8 -> // Diagonal
                    diagonal;
            case 3, 7 -> // North and South
                    dy;
            default -> 0;
        };
    }

    /**
     * Padded index of the neighbour that cell i drains to; north moves back one padded row.
     */
    private int downstream(final int i) {
        return switch (flowDirections[i]) {
            case 1 -> // East
                    i + 1;
            case 2 -> // NorthEast
                    i - nx + 1;
            case 3 -> // North
                    i - nx;
            case 4 -> // NorthWest
                    i - nx - 1;
            case 5 -> // West
                    i - 1;
            case 6 -> // SouthWest
                    i + nx - 1;
            case 7 -> // South
                    i + nx;
            case 8 -> // SouthEast
                    i + nx + 1;
            default -> -1;
        };
    }
}
