/*
 * Gathers the inputs of a ReachGenerator through chained setters that store each value and return
 * the builder. build checks them and passes the builder to the ReachGenerator constructor, which
 * reads its package-visible fields.
 */
package app.reach;

import java.util.Set;

import javax.measure.Unit;
import javax.measure.spi.SystemOfUnits;

/**
 * Collects the inputs of a ReachGenerator. The statistics id (the reach name field) defaults to
 * "name"; an empty set of reach names makes generate return nothing.
 */
public class ReachGeneratorBuilder {
    String featuresPath;
    String rasterPath;
    Unit elevationUnits;
    String layerId;
    String statisticsId;
    /**
     * Stored as given; the generator keeps this same set reference and reads it only through
     * isEmpty, size and contains.
     */
    Set<String> reachNames;
    SystemOfUnits systemOfUnits;

    public ReachGeneratorBuilder setFeaturesPath(String featuresPath) {
        this.featuresPath = featuresPath;
        return this;
    }

    public ReachGeneratorBuilder setRasterPath(String rasterPath) {
        this.rasterPath = rasterPath;
        return this;
    }

    public ReachGeneratorBuilder setElevationUnits(Unit elevationUnits) {
        this.elevationUnits = elevationUnits;
        return this;
    }

    public ReachGeneratorBuilder setLayerId(String layerId) {
        this.layerId = layerId;
        return this;
    }

    public ReachGeneratorBuilder setStatisticsId(String statisticsId) {
        this.statisticsId = statisticsId;
        return this;
    }

    public ReachGeneratorBuilder setReachNames(Set<String> reachNames) {
        this.reachNames = reachNames;
        return this;
    }

    public ReachGeneratorBuilder setSystemOfUnits(SystemOfUnits systemOfUnits) {
        this.systemOfUnits = systemOfUnits;
        return this;
    }

    /**
     * Features path, raster path, elevation units, layer id and reach names are checked in that
     * order, and each null one throws IllegalArgumentException with its own message. The system of
     * units is not checked.
     */
    public ReachGenerator build() {
        if (featuresPath == null) {
            throw new IllegalArgumentException("Path to features must be provided");
        }
        if (rasterPath == null) {
            throw new IllegalArgumentException("Path to elevation raster must be provided");
        }
        if (elevationUnits == null) {
            throw new IllegalArgumentException("Elevation units must be provided");
        }
        if (layerId == null) {
            throw new IllegalArgumentException("Reach layer Id must be provided");
        }
        if (reachNames == null) {
            throw new IllegalArgumentException("Reach names must be provided");
        }
        // The default is written into the builder's own field, so it stays set for any later build
        // from the same builder.
        if (statisticsId == null) {
            statisticsId = "name";
        }
        return new ReachGenerator(this);
    }
}
