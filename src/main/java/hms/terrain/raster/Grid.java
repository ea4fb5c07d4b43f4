package hms.terrain.raster;

import java.util.ArrayList;
import java.util.List;

import javax.measure.Quantity;
import javax.measure.Unit;
import javax.measure.quantity.Length;

import hms.core.spatial.SpatialReferenceUtils;
import hms.grid.GridDefinition;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.prep.PreparedGeometry;
import org.locationtech.jts.geom.prep.PreparedGeometryFactory;

/**
 * The geometry of a raster grid: the origin (the outer corner of the first cell), the signed cell
 * sizes (a north-up grid has a negative cell height), the number of columns and rows, and the
 * coordinate system as WKT. Cells are numbered row by row from the first, index = row * columns
 * + column.
 */
public final class Grid {

    private final double originX;
    private final double originY;
    private final double cellWidth;
    private final double cellHeight;
    private final int columns;
    private final int rows;
    private final String projection;

    private Grid(Builder builder) {
        this.originX = builder.originX;
        this.originY = builder.originY;
        this.cellWidth = builder.cellWidth;
        this.cellHeight = builder.cellHeight;
        this.columns = builder.columns;
        this.rows = builder.rows;
        this.projection = builder.projection;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Collects the grid's values; x and y are other names for the origin. */
    public static final class Builder {
        private double originX;
        private double originY;
        private double cellWidth;
        private double cellHeight;
        private int columns;
        private int rows;
        private String projection;

        public Builder originX(double originX) {
            this.originX = originX;
            return this;
        }

        public Builder x(double x) {
            return originX(x);
        }

        public Builder originY(double originY) {
            this.originY = originY;
            return this;
        }

        public Builder y(double y) {
            return originY(y);
        }

        public Builder cellWidth(double cellWidth) {
            this.cellWidth = cellWidth;
            return this;
        }

        public Builder cellHeight(double cellHeight) {
            this.cellHeight = cellHeight;
            return this;
        }

        public Builder columns(int columns) {
            this.columns = columns;
            return this;
        }

        public Builder rows(int rows) {
            this.rows = rows;
            return this;
        }

        public Builder projection(String projection) {
            this.projection = projection;
            return this;
        }

        public Builder spatialReference(String projection) {
            return projection(projection);
        }

        public Grid build() {
            if (columns <= 0 || rows <= 0) {
                throw new IllegalArgumentException("Grid must have at least one column and row");
            }
            if (cellWidth == 0 || cellHeight == 0) {
                throw new IllegalArgumentException("Cell size must not be zero");
            }
            return new Grid(this);
        }
    }

    public double getOriginX() {
        return originX;
    }

    public double getOriginY() {
        return originY;
    }

    public double getCellWidth() {
        return cellWidth;
    }

    public double getCellHeight() {
        return cellHeight;
    }

    public int getColumns() {
        return columns;
    }

    public int getRows() {
        return rows;
    }

    public int getWidth() {
        return columns;
    }

    public int getHeight() {
        return rows;
    }

    public int getCellCount() {
        return columns * rows;
    }

    /** The coordinate system as WKT. */
    public String getProjection() {
        return projection;
    }

    public String getCrs() {
        return projection;
    }

    public String getSpatialReference() {
        return projection;
    }

    public String getCoordinateSystem() {
        return projection;
    }

    public String getWkt() {
        return projection;
    }

    /** The grid of 002's GridDefinition (the inverse of toDefinition). */
    public static Grid fromDefinition(GridDefinition definition) {
        return builder().originX(definition.getOriginX()).originY(definition.getOriginY())
                .cellWidth(definition.getDx()).cellHeight(definition.getDy())
                .columns(definition.getNx()).rows(definition.getNy())
                .projection(definition.getCrs()).build();
    }

    /** The same grid as 002's GridDefinition (origin, signed cell sizes, size and CRS). */
    public GridDefinition toDefinition() {
        return GridDefinition.builder()
                .setOriginX(originX)
                .setOriginY(originY)
                .setDx(cellWidth)
                .setDy(cellHeight)
                .setNx(columns)
                .setNy(rows)
                .setCrs(projection)
                .build();
    }

    /** The centre of the cell with this index. */
    public Coordinate coordinateAt(int index) {
        int row = index / columns;
        int column = index % columns;
        return new Coordinate(originX + (column + 0.5) * cellWidth, originY + (row + 0.5) * cellHeight);
    }

    public Coordinate getCellCoordinate(int index) {
        return coordinateAt(index);
    }

    /** The centres of all cells, by index. */
    public Coordinate[] getCellCenters() {
        Coordinate[] centers = new Coordinate[getCellCount()];
        for (int i = 0; i < centers.length; i++) {
            centers[i] = coordinateAt(i);
        }
        return centers;
    }

    private int column(Coordinate coordinate) {
        return (int) Math.floor((coordinate.getX() - originX) / cellWidth);
    }

    private int row(Coordinate coordinate) {
        return (int) Math.floor((coordinate.getY() - originY) / cellHeight);
    }

    /** True when the point lies in one of the grid's cells. */
    public boolean contains(Coordinate coordinate) {
        int column = column(coordinate);
        int row = row(coordinate);
        return column >= 0 && column < columns && row >= 0 && row < rows;
    }

    /** True when the index is that of one of the grid's cells. */
    public boolean contains(int index) {
        return index >= 0 && index < getCellCount();
    }

    /** The index of the cell holding the point; -1 when the point is outside the grid. */
    public int indexOf(Coordinate coordinate) {
        if (!contains(coordinate)) {
            return -1;
        }
        return row(coordinate) * columns + column(coordinate);
    }

    /** The indices of the cells whose centres lie in the geometry (in this grid's system). */
    public int[] getCellIndices(Geometry geometry) {
        PreparedGeometry prepared = PreparedGeometryFactory.prepare(geometry);
        GeometryFactory factory = geometry.getFactory();
        List<Integer> inside = new ArrayList<>();
        for (int i = 0; i < getCellCount(); i++) {
            if (prepared.contains(factory.createPoint(coordinateAt(i)))) {
                inside.add(i);
            }
        }
        return inside.stream().mapToInt(Integer::intValue).toArray();
    }

    /** The same grid moved by dx and dy. */
    public Grid translate(Quantity<Length> dx, Quantity<Length> dy) {
        Unit<Length> unit = SpatialReferenceUtils.getLinearUnit(projection);
        return builder()
                .originX(originX + dx.to(unit).getValue().doubleValue())
                .originY(originY + dy.to(unit).getValue().doubleValue())
                .cellWidth(cellWidth)
                .cellHeight(cellHeight)
                .columns(columns)
                .rows(rows)
                .projection(projection)
                .build();
    }
}
