package hms.model.basin.type;

/**
 * Builder of a StructuredDiscretization: the grid file, its projection code and its cell size.
 * StructuredDiscretization reads the fields directly.
 */
public class StructuredDiscretizationBuilder {

    String path;
    int projection;
    double cellSize;

    public StructuredDiscretizationBuilder setPath(String path) {
        this.path = path;
        return this;
    }

    public StructuredDiscretizationBuilder setProjection(int projection) {
        this.projection = projection;
        return this;
    }

    /** A null size (no CellSize record read) leaves 0. */
    public StructuredDiscretizationBuilder setCellSize(Double cellSize) {
        this.cellSize = cellSize == null ? 0.0 : cellSize;
        return this;
    }

    public StructuredDiscretization build() {
        return new StructuredDiscretization(this);
    }
}
