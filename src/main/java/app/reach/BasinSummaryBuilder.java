/*
 * Gathers the settings of a BasinSummary through chained setters, each storing its argument as
 * given and returning the builder. The filled builder is handed to the BasinSummary constructor,
 * which reads its package-visible fields.
 */
package app.reach;

import javax.measure.Unit;
import javax.measure.spi.SystemOfUnits;

/**
 * Collects the inputs of a BasinSummary. build() requires the features path, the elevation raster
 * and its units; the other fields may stay null.
 */
public class BasinSummaryBuilder {
    /**
     * Package-visible so the BasinSummary constructor can read the fields directly; each stays
     * null until its setter is called.
     */
    String featuresPath;
    String basinPath;
    String basinFieldId;
    String elevationRasterPath;
    Unit elevationUnits;
    String flowDirectionRasterPath;
    SystemOfUnits targetUnits;

    public BasinSummaryBuilder setFeaturesPath(String featuresPath) {
        this.featuresPath = featuresPath;
        return this;
    }

    public BasinSummaryBuilder setBasinPath(String basinPath) {
        this.basinPath = basinPath;
        return this;
    }

    public BasinSummaryBuilder setBasinFieldId(String basinFieldId) {
        this.basinFieldId = basinFieldId;
        return this;
    }

    public BasinSummaryBuilder setElevationRasterPath(String elevationRasterPath) {
        this.elevationRasterPath = elevationRasterPath;
        return this;
    }

    public BasinSummaryBuilder setElevationUnits(Unit elevationUnits) {
        this.elevationUnits = elevationUnits;
        return this;
    }

    public BasinSummaryBuilder setFlowDirectionRasterPath(String flowDirectionRasterPath) {
        this.flowDirectionRasterPath = flowDirectionRasterPath;
        return this;
    }

    public BasinSummaryBuilder setTargetUnits(SystemOfUnits targetUnits) {
        this.targetUnits = targetUnits;
        return this;
    }

    /**
     * The checks run in the order features path, raster path, units, so when several are missing
     * the exception names the first of them. Each call builds a new BasinSummary from the current
     * fields, so two builds with no setter call between them give summaries that are equal under
     * BasinSummary.equals.
     */
    public BasinSummary build() {
        if (featuresPath == null) {
            throw new IllegalArgumentException("Path to features must be provided");
        }
        if (elevationRasterPath == null) {
            throw new IllegalArgumentException("Path to elevation raster must be provided");
        }
        if (elevationUnits == null) {
            throw new IllegalArgumentException("Elevation units must be provided");
        }
        return new BasinSummary(this);
    }
}
