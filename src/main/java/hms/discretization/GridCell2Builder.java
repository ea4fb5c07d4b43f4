package hms.discretization;

/**
 * Builds GridCell2 instances: a cell of the grid given by column and row index, with its subbasin
 * name, travel length and area.
 */
public class GridCell2Builder {
    int column;
    int row;
    String subbasinName;
    double length;
    double area;

    public GridCell2Builder setColumn(int column) {
        this.column = column;
        return this;
    }

    public GridCell2Builder setRow(int row) {
        this.row = row;
        return this;
    }

    /** The name of the subbasin the cell belongs to (the cell's id). */
    public GridCell2Builder setId(String subbasinName) {
        this.subbasinName = subbasinName;
        return this;
    }

    public GridCell2Builder setLength(double length) {
        this.length = length;
        return this;
    }

    public GridCell2Builder setArea(double area) {
        this.area = area;
        return this;
    }

    public GridCell2 build() {
        if (subbasinName == null) {
            throw new IllegalArgumentException("Subbasin name must be provided");
        }
        return new GridCell2(this);
    }
}
