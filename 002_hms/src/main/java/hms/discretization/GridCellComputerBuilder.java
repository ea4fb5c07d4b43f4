/*
 * Mutable package-visible fields collect inputs for GridCellComputer, whose constructor copies
 * them. Each with method overwrites one field and returns the same builder for chaining. build
 * does no validation, so unset fields stay null, 0.0 or false.
 */
package hms.discretization;

import hms.grid.ByteRaster;

public class GridCellComputerBuilder {
    String subbasinName;
    byte[] wkb;
    String sourceSrs;
    ByteRaster discretization;
    /**
     * Must be non-zero, because GridCellComputer divides by it when snapping extents and deriving
     * cell indices.
     */
    double cellSize;
    String targetSrs;
    boolean detailed;
    /**
     * Defaults to 0.0, which still drops cells whose averaged length is exactly zero.
     */
    double minLength;

    public GridCellComputerBuilder withSubbasinName(String subbasinName) {
        this.subbasinName = subbasinName;
        return this;
    }

    public GridCellComputerBuilder withWkb(byte[] wkbGeometry) {
        this.wkb = wkbGeometry;
        return this;
    }

    public GridCellComputerBuilder withSourceSrs(String sourceSrs) {
        this.sourceSrs = sourceSrs;
        return this;
    }

    public GridCellComputerBuilder withDiscretization(ByteRaster discretization) {
        this.discretization = discretization;
        return this;
    }

    public GridCellComputerBuilder withCellSize(double cellSize) {
        this.cellSize = cellSize;
        return this;
    }

    public GridCellComputerBuilder withTargetSrs(String targetSrs) {
        this.targetSrs = targetSrs;
        return this;
    }

    public GridCellComputerBuilder withDetailed(boolean detailed) {
        this.detailed = detailed;
        return this;
    }

    public GridCellComputerBuilder withMinLength(double minLength) {
        this.minLength = minLength;
        return this;
    }

    public GridCellComputer build() {
        return new GridCellComputer(this);
    }
}
