package hms.terrain.zonal;

import org.locationtech.jts.geom.Geometry;

/**
 * A named zone for zonal statistics: the name its result carries and the geometry (in the
 * spatial reference given to ZonalStatistics) whose cells are summarised.
 */
public final class ZonalFeature {

    private final String name;
    private final Geometry geometry;

    private ZonalFeature(Builder builder) {
        this.name = builder.name;
        this.geometry = builder.geometry;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getName() {
        return name;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public static final class Builder {
        private String name;
        private Geometry geometry;

        public Builder withName(String name) {
            this.name = name;
            return this;
        }

        public Builder withGeometry(Geometry geometry) {
            this.geometry = geometry;
            return this;
        }

        public ZonalFeature build() {
            return new ZonalFeature(this);
        }
    }
}
