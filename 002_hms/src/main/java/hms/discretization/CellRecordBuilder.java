/*
 * Mutable builder that gathers CellRecord fields through chained setters and passes itself to the
 * CellRecord constructor, which copies each value. Unset numbers stay zero and unset references
 * stay null.
 */
package hms.discretization;

public class CellRecordBuilder {
    int column;
    int row;
    String id;
    double elevation;
    double area;
    double depth;
    byte[] wkb;
    int spatialRefCode;
    String wkt;
    double y;
    double x;

    public CellRecordBuilder setColumn(int column) {
        this.column = column;
        return this;
    }

    public CellRecordBuilder setRow(int row) {
        this.row = row;
        return this;
    }

    public CellRecordBuilder setId(String id) {
        this.id = id;
        return this;
    }

    public CellRecordBuilder setArea(double area) {
        this.area = area;
        return this;
    }

    public CellRecordBuilder setElevation(double elevation) {
        this.elevation = elevation;
        return this;
    }

    public CellRecordBuilder setDepth(double depth) {
        this.depth = depth;
        return this;
    }

    public CellRecordBuilder setWkb(byte[] wkb) {
        this.wkb = wkb;
        return this;
    }

    public CellRecordBuilder setSpatialRefCode(int spatialRefCode) {
        this.spatialRefCode = spatialRefCode;
        return this;
    }

    public CellRecordBuilder setWkt(String wkt) {
        this.wkt = wkt;
        return this;
    }

    public CellRecordBuilder setY(double y) {
        this.y = y;
        return this;
    }

    public CellRecordBuilder setX(double x) {
        this.x = x;
        return this;
    }

    public CellRecord build() {
        // Rejects a builder with neither a nonzero code nor a non-empty WKT.
        if(spatialRefCode == 0 && (wkt == null || wkt.isEmpty())){
            throw new IllegalArgumentException("Spatial reference must be provided");
        }

        if(spatialRefCode != 0) {
            // This mutates the builder, so a record built with both a code and WKT keeps only the
            // code, and a reused builder keeps WKT null until it is set again.
            this.wkt = null;
        }

        return new CellRecord(this);
    }

}
