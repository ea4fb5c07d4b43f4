package hms.core.spatial;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import hms.core.GeometryConverter;
import hms.discretization.CellRecord;
import hms.discretization.GridCell;

import org.gdal.jna.NativeObject;
import org.gdal.ogr.ogr;
import org.gdal.osr.CoordinateTransformation;
import org.gdal.osr.SpatialReference;
import org.gdal.osr.osr;
import org.locationtech.jts.geom.Coordinate;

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
    public org.gdal.ogr.Geometry transform(org.gdal.ogr.Geometry geometry) {
        geometry.Transform(transformation);
        return geometry;
    }

    /** A transformed copy of the geometry. */
    public org.locationtech.jts.geom.Geometry transform(org.locationtech.jts.geom.Geometry geometry) {
        org.gdal.ogr.Geometry copy = GeometryConverter.toGdal(geometry);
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
        org.gdal.ogr.Geometry geometry = ogr.CreateGeometryFromWkb(record.getWkb());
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
        org.gdal.ogr.Geometry point = new org.gdal.ogr.Geometry(1);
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

    @Override
    public void close() {
        transformation.delete();
        source.delete();
        target.delete();
    }
}
