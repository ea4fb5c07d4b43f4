/*
 * Holds the inputs of one shading run, filled in through its Builder; build checks the raster and
 * the day once, and the finished request has only getters, so its fields can't be reassigned after
 * that.
 */
package hms.terrain.shading;

import javax.measure.Quantity;
import javax.measure.quantity.Length;

import hms.grid.FloatRaster;
import hms.terrain.VerticalUnits;

/**
 * What a ShadingTask computes: the terrain elevations, their vertical units, the day of the year
 * (1 to 365) and the cell size of the shading grid.
 */
public final class ShadingRequest {

    private final FloatRaster raster;
    private final VerticalUnits verticalUnits;
    private final int day;
    private final Quantity<Length> resolution;

    private ShadingRequest(Builder builder) {
        this.raster = builder.raster;
        this.verticalUnits = builder.verticalUnits;
        this.day = builder.day;
        this.resolution = builder.resolution;
    }

    public static Builder builder() {
        return new Builder();
    }

    public FloatRaster getRaster() {
        return raster;
    }

    public VerticalUnits getVerticalUnits() {
        return verticalUnits;
    }

    public int getDay() {
        return day;
    }

    public Quantity<Length> getResolution() {
        return resolution;
    }

    public static final class Builder {
        private FloatRaster raster;
        private VerticalUnits verticalUnits;
        /**
         * Starts at 0 when setDay is never called, which build rejects, so every request needs an
         * explicit day.
         */
        private int day;
        /**
         * Left null when setQuantity is not called; ShadingTask then keeps the terrain at its own
         * cell size.
         */
        private Quantity<Length> resolution;

        public Builder setRaster(FloatRaster raster) {
            this.raster = raster;
            return this;
        }

        public Builder setVerticalUnits(VerticalUnits verticalUnits) {
            this.verticalUnits = verticalUnits;
            return this;
        }

        public Builder setDay(int day) {
            this.day = day;
            return this;
        }

        public Builder setQuantity(Quantity<Length> resolution) {
            this.resolution = resolution;
            return this;
        }

        /**
         * Only the raster and the day are checked, so the vertical units may stay null. Day 0 or
         * 367 throws; 1 and 366 both pass.
         */
        public ShadingRequest build() {
            if (raster == null) {
                throw new IllegalArgumentException("Terrain raster must be provided");
            }
            if (day < 1 || day > 366) {
                throw new IllegalArgumentException("Day of year must be from 1 to 366");
            }
            return new ShadingRequest(this);
        }
    }
}
