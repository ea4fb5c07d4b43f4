package hms.terrain.interpolation;

import org.locationtech.jts.geom.Coordinate;

/**
 * One point of a {@link PointSet}: where a gage lies (in the set's projection), the value it
 * carries and its elevation. Made with {@link #builder()}.
 */
public class PointSetBuilder {

    private final Coordinate coordinate;
    private final Float value;
    private final float elevation;

    private PointSetBuilder(Builder builder) {
        this.coordinate = builder.coordinate;
        this.value = builder.value;
        this.elevation = builder.elevation;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Coordinate getCoordinate() {
        return coordinate;
    }

    public static class Builder {
        private Coordinate coordinate;
        private Float value;
        private float elevation;

        public Builder coordinate(Coordinate coordinate) {
            this.coordinate = coordinate;
            return this;
        }

        public Builder value(Float value) {
            this.value = value;
            return this;
        }

        public Builder elevation(float elevation) {
            this.elevation = elevation;
            return this;
        }

        public PointSetBuilder build() {
            return new PointSetBuilder(this);
        }
    }
}
