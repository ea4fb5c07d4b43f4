package hms.core.spatial;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import hms.core.GeometryConverter;
import hms.discretization.CellRecord;
import hms.discretization.GridCell;
import hms.grid.DoubleRaster;
import hms.grid.GridDefinition;

import org.gdal.jna.NativeObject;
import org.gdal.ogr.Geometry;
import org.gdal.ogr.ogr;
import org.gdal.osr.CoordinateTransformation;
import org.gdal.osr.SpatialReference;
import org.gdal.osr.osr;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import java.util.Arrays;

/**
 * Transforms coordinates and geometries from one coordinate system to another through GDAL. Both
 * systems take x as easting or longitude and y as northing or latitude, whatever axis order their
 * definition states. Not shared between threads; close releases the native objects.
 */
public class CoordinateTransformer implements AutoCloseable {

    /** GDAL's setter of the axis order (not part of the Java binding's used members). */
    private interface AxisOrder extends Library {
        AxisOrder LIB = Native.load("gdal", AxisOrder.class);

        /** strategy 0: OAMS_TRADITIONAL_GIS_ORDER (x = easting or longitude). */
        void OSRSetAxisMappingStrategy(Pointer srs, int strategy);
    }

    private final String targetWkt;
    private final SpatialReference source;
    private final SpatialReference target;
    private final CoordinateTransformation transformation;

    CoordinateTransformer(CoordinateTransformerBuilder builder) {
        this.targetWkt = builder.targetWkt;
        this.source = new SpatialReference(builder.sourceWkt);
        this.target = new SpatialReference(builder.targetWkt);
        AxisOrder.LIB.OSRSetAxisMappingStrategy(NativeObject.handle(source), 0);
        AxisOrder.LIB.OSRSetAxisMappingStrategy(NativeObject.handle(target), 0);
        this.transformation = osr.CreateCoordinateTransformation(source, target);
        if (transformation == null) {
            source.delete();
            target.delete();
            throw new IllegalArgumentException("No transformation between the coordinate systems");
        }
    }

    public static CoordinateTransformerBuilder builder() {
        return new CoordinateTransformerBuilder();
    }

    public static CoordinateTransformerBuilder newBuilder() {
        return builder();
    }

    /** Transforms the GDAL geometry in place and returns it. */
    public Geometry transform(Geometry geometry) {
        geometry.Transform(transformation);
        return geometry;
    }

    /** A transformed copy of the geometry. */
    public org.locationtech.jts.geom.Geometry transform(org.locationtech.jts.geom.Geometry geometry) {
        Geometry copy = GeometryConverter.toGdal(geometry);
        copy.Transform(transformation);
        return GeometryConverter.fromGdal(copy);
    }

    /**
     * The cell with its geometry in the target system. Cells whose geometry is in grid index space
     * (not a CellRecord) are returned as they are.
     */
    public GridCell transform(GridCell cell) {
        if (!(cell instanceof CellRecord record)) {
            return cell;
        }
        Geometry geometry = ogr.CreateGeometryFromWkb(record.getWkb());
        geometry.Transform(transformation);
        byte[] wkb = geometry.ExportToWkb();
        geometry.delete();
        return CellRecord.builder()
                .setColumn(record.getColumn())
                .setRow(record.getRow())
                .setId(record.getId())
                .setArea(record.getArea())
                .setElevation(record.getElevation())
                .setDepth(record.getDepth())
                .setWkb(wkb)
                .setWkt(targetWkt)
                .setX(record.getX())
                .setY(record.getY())
                .build();
    }

    /** The point (x, y) in the target system, as {x, y}. */
    public double[] transformPoint(double x, double y) {
        Geometry point = new Geometry(1);
        point.AddPoint(x, y);
        point.Transform(transformation);
        double[] result = {point.GetX(), point.GetY()};
        point.delete();
        return result;
    }

    public double[] transform(double x, double y) {
        return transformPoint(x, y);
    }

    /** The coordinate in the target system. */
    public Coordinate transform(Coordinate coordinate) {
        double[] xy = transformPoint(coordinate.getX(), coordinate.getY());
        return new Coordinate(xy[0], xy[1], coordinate.getZ());
    }

    /**
     * The raster resampled into the target system: a grid of the same size over the box of the
     * transformed raster, each cell taking the value of the source cell its centre falls in
     * (nearest neighbour), or no-data outside the source.
     */
    public DoubleRaster transformRaster(DoubleRaster raster) {
        GridDefinition from = raster.getGrid();
        Envelope box = new Envelope();
        int steps = 10;
        for (int i = 0; i <= steps; i++) {
            double fx = from.getOriginX() + (from.getMaxX() - from.getOriginX()) * i / steps;
            double fy = from.getOriginY() + (from.getMaxY() - from.getOriginY()) * i / steps;
            for (double[] edge : new double[][]{{fx, from.getOriginY()}, {fx, from.getMaxY()},
                    {from.getOriginX(), fy}, {from.getMaxX(), fy}}) {
                double[] xy = transformPoint(edge[0], edge[1]);
                box.expandToInclude(xy[0], xy[1]);
            }
        }
        int nx = from.getNx();
        int ny = from.getNy();
        double dx = box.getWidth() / nx;
        double dy = -box.getHeight() / ny;
        GridDefinition to = GridDefinition.builder().setOriginX(box.getMinX())
                .setOriginY(box.getMaxY()).setDx(dx).setDy(dy).setNx(nx).setNy(ny)
                .setCrs(targetWkt).build();
        int cells = nx * ny;
        double[] values = new double[raster.getBands() * cells];
        Arrays.fill(values, raster.getNoDataValue());
        CoordinateTransformation inverse = osr.CreateCoordinateTransformation(target, source);
        try {
            double[][] bands = new double[raster.getBands()][];
            for (int b = 0; b < bands.length; b++) {
                bands[b] = raster.getBand(b + 1);
            }
            for (int row = 0; row < ny; row++) {
                for (int col = 0; col < nx; col++) {
                    Geometry point = new Geometry(1);
                    point.AddPoint(box.getMinX() + (col + 0.5) * dx, box.getMaxY() + (row + 0.5) * dy);
                    point.Transform(inverse);
                    int index = from.cellIndex(point.GetX(), point.GetY());
                    point.delete();
                    if (index >= 0 && index < from.getNx() * from.getNy()) {
                        for (int b = 0; b < bands.length; b++) {
                            values[b * cells + row * nx + col] = bands[b][index];
                        }
                    }
                }
            }
        } finally {
            inverse.delete();
        }
        return DoubleRaster.builder().setGrid(to).setBands(raster.getBands())
                .setData(values).setNoData(raster.getNoDataValue()).build();
    }

    @Override
    public void close() {
        transformation.delete();
        source.delete();
        target.delete();
    }
}
