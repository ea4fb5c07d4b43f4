package hms.core.spatial;

/**
 * Collects the source and target coordinate systems (WKT) of a CoordinateTransformer. Each end can
 * be given under several names; fromWgs84 and targetDefault use geographic WGS 84.
 */
public class CoordinateTransformerBuilder {

    /** EPSG code of geographic WGS 84. */
    static final int WGS84 = 4326;

    String sourceWkt;
    String targetWkt;

    public CoordinateTransformerBuilder source(String wkt) {
        this.sourceWkt = wkt;
        return this;
    }

    public CoordinateTransformerBuilder from(String wkt) {
        return source(wkt);
    }

    public CoordinateTransformerBuilder setSourceCrs(String wkt) {
        return source(wkt);
    }

    public CoordinateTransformerBuilder withSourceWkt(String wkt) {
        return source(wkt);
    }

    public CoordinateTransformerBuilder fromWgs84() {
        return source(ProjectionNames.toWkt(WGS84));
    }

    /** Geographic WGS 84 as the source (same as fromWgs84). */
    public CoordinateTransformerBuilder geographicSource() {
        return fromWgs84();
    }

    public CoordinateTransformerBuilder target(String wkt) {
        this.targetWkt = wkt;
        return this;
    }

    public CoordinateTransformerBuilder to(String wkt) {
        return target(wkt);
    }

    public CoordinateTransformerBuilder setTargetCrs(String wkt) {
        return target(wkt);
    }

    public CoordinateTransformerBuilder withTargetCrs(String wkt) {
        return target(wkt);
    }

    public CoordinateTransformerBuilder targetDefault() {
        return target(ProjectionNames.toWkt(WGS84));
    }

    /** Targets the default system, geographic WGS 84 (same as targetDefault). */
    public CoordinateTransformerBuilder withDefaults() {
        return targetDefault();
    }

    public CoordinateTransformer build() {
        if (sourceWkt == null || sourceWkt.isBlank()) {
            throw new IllegalArgumentException("Source coordinate system must be provided");
        }
        if (targetWkt == null || targetWkt.isBlank()) {
            throw new IllegalArgumentException("Target coordinate system must be provided");
        }
        return new CoordinateTransformer(this);
    }
}
