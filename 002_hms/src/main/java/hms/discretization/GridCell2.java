/*
 * Immutable grid cell value holding integer column and row indices, an id string, a length and an
 * area, all copied from a builder in the constructor. getId returns the stored sub-basin name and
 * getElevation returns the stored length, so callers that filter on elevation are filtering on
 * length. getGeometry builds a square in index space rather than map coordinates. equals and
 * hashCode cover all five fields.
 */
package hms.discretization;

import java.util.Objects;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;

/**
 * Represents a cell in grid-based computations.
 */
public class GridCell2 implements GridCell {

    private final int column;
    private final int row;
    private final String subbasinName;
    /**
     * Set from the builder's length and exposed only through getElevation.
     */
    private final double length;
    private final double area;

    GridCell2(GridCell2Builder builder) {
        column = builder.column;
        row = builder.row;
        subbasinName = builder.subbasinName;
        length = builder.length;
        area = builder.area;
    }

    public static GridCell2Builder builder() {
        return new GridCell2Builder();
    }

    @Override
    public int getColumn() {
        return column;
    }

    @Override
    public int getRow() {
        return row;
    }

    @Override
    public String getId() {
        return subbasinName;
    }

    @Override
    public double getElevation() {
        return length;
    }

    @Override
    public double getArea() {
        return area;
    }

    @Override
    public Geometry getGeometry() {
        // The square spans one index unit, from (column, row) to (column + 1, row + 1); column 3
        // and row 7 give corners (3,7) and (4,8). The fifth point repeats the first because JTS
        // polygon rings must be closed.
        var geometryFactory = new GeometryFactory();
        var coordinates = new Coordinate[5];
        coordinates[0] = new Coordinate(column, row);
        coordinates[1] = new Coordinate(column, row + 1);
        coordinates[2] = new Coordinate(column + 1, row + 1);
        coordinates[3] = new Coordinate(column + 1, row);
        coordinates[4] = new Coordinate(column, row);
        return geometryFactory.createPolygon(coordinates);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // Double.compare treats two NaN values as equal, which == would not, keeping equals
        // consistent with the boxed doubles hashed in hashCode.
        return o != null && getClass() == o.getClass() && column == ((GridCell2) o).column &&
            row == ((GridCell2) o).row &&
            Double.compare(((GridCell2) o).length, length) == 0 &&
            Double.compare(((GridCell2) o).area, area) == 0 &&
            subbasinName.equals(((GridCell2) o).subbasinName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(column, row, subbasinName, length, area);
    }
}
