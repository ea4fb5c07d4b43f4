/*
 * Immutable grid cell holding its column and row, id, area, elevation, depth, WKB geometry, an x/y
 * point and a spatial reference. The reference is given either as a numeric code or as WKT.
 * Instances come only from CellRecordBuilder, which requires one of the two and drops the WKT when
 * a code is set. The geometry is decoded from WKB on each request rather than stored as an object.
 */
package hms.discretization;

import hms.core.GeometryConverter;
import hms.core.spatial.ProjectionNames;

import java.util.Arrays;
import java.util.Objects;

import org.gdal.osr.SpatialReference;
import org.locationtech.jts.geom.Geometry;

public class CellRecord implements GridCell {
    private final int column;
    private final int row;
    private final String id;
    private final double area;
    private final double elevation;
    private final double depth;
    private final byte[] wkb;
    private final int spatialRefCode;
    private final String wkt;
    private final double y;
    private final double x;

    CellRecord(CellRecordBuilder builder){
        this.column = builder.column;
        this.row = builder.row;
        this.id = builder.id;
        this.area = builder.area;
        this.elevation = builder.elevation;
        this.depth = builder.depth;
        this.wkb = builder.wkb;
        this.spatialRefCode = builder.spatialRefCode;
        this.wkt = builder.wkt;
        this.y = builder.y;
        this.x = builder.x;
    }

    public static CellRecordBuilder builder() {
        return new CellRecordBuilder();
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
        return id;
    }

    @Override
    public double getArea() {
        return area;
    }

    @Override
    public double getElevation() {
        return elevation;
    }

    public double getDepth() {
        return depth;
    }

    public byte[] getWkb() {
        return wkb;
    }

    @Override
    public Geometry getGeometry(){
        // A new JTS geometry is decoded on every call, so repeated calls do not share an instance.
        return GeometryConverter.fromWkb(wkb);
    }

    public String getSpatialReference(){
        // A nonzero code wins and is converted to WKT; otherwise the stored WKT is returned, and
        // since the builder clears WKT whenever a code is set the two never coexist.
        if (spatialRefCode != 0) {
            return ProjectionNames.toWkt(spatialRefCode);
        }
        return wkt;
    }

    public int getSpatialRefCode(){
        return spatialRefCode;
    }

    public double getY() {
        return y;
    }

    public double getX() {
        return x;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CellRecord that = (CellRecord) o;
        SpatialReference thisSr = new SpatialReference(getSpatialReference());
        SpatialReference thatSr = new SpatialReference(that.getSpatialReference());
        return column == that.column && row == that.row && Double.compare(that.area, area) == 0 && Double.compare(that.elevation, elevation) == 0 && Double.compare(that.depth, depth) == 0 && spatialRefCode == that.spatialRefCode && Double.compare(that.y, y) == 0 && Double.compare(that.x, x) == 0 && id.equals(that.id) && Arrays.equals(wkb, that.wkb) && thisSr.IsSame(thatSr) == 1;
    }

    @Override
    public int hashCode() {
        // The spatial reference text is left out of the hash, so records equal by IsSame hash
        // alike even when their WKT differs; the WKB is hashed by content.
        return 31 * Objects.hash(column, row, id, area, elevation, depth, spatialRefCode, y, x) + Arrays.hashCode(wkb);
    }
}
