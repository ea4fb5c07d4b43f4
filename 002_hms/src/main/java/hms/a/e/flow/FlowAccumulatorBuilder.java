/*
 * Collects the mask, flow directions, column count and cell sizes that FlowAccumulator's
 * constructor reads straight from these package-private fields; build validates them first.
 */
package hms.a.e.flow;

public class FlowAccumulatorBuilder {
    byte[] mask;
    byte[] flowDirections;

    int columns;

    double dx;
    double dy;

    public FlowAccumulatorBuilder setMask(final byte[] mask) {
        this.mask = mask;
        return this;
    }

    public FlowAccumulatorBuilder setFlowDirections(final byte[] flowDirections) {
        this.flowDirections = flowDirections;
        return this;
    }

    public FlowAccumulatorBuilder setColumns(final int columns) {
        this.columns = columns;
        return this;
    }

    /**
     * Only magnitudes are kept, here and in setDy, so a cell size of -30 becomes 30 and step
     * lengths stay positive.
     */
    public FlowAccumulatorBuilder setDx(final double dx) {
        this.dx = Math.abs(dx);
        return this;
    }

    public FlowAccumulatorBuilder setDy(final double dy) {
        this.dy = Math.abs(dy);
        return this;
    }

    /**
     * Array lengths must match, and the column count and both cell sizes must be non-zero; a width
     * left unset stays 0 and fails.
     */
    public FlowAccumulator build() {
        if (mask.length != flowDirections.length) {
            throw new IllegalStateException("Mask size and Flow Direction length must be the same size");
        }
        if (columns <= 0) {
            throw new IllegalStateException("nx must be greater than zero");
        }
        if (dx == 0d) {
            throw new IllegalStateException("dx must be non-zero");
        }
        if (dy == 0d) {
            throw new IllegalStateException("dy must be non-zero");
        }
        return new FlowAccumulator(this);
    }
}
