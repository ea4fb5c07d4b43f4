/*
 * Mutable builder for SubbasinAggregator in the same style: chained setters fill package-private
 * fields that the aggregator constructor reads, and build rejects missing required options.
 */
package app.reach;

import java.util.List;

import javax.measure.Unit;
import javax.measure.spi.SystemOfUnits;

public class SubbasinAggregatorBuilder {
    /**
     * The list is kept by reference, and refresh clears, prunes and extends it in place, so it
     * must be mutable; an unmodifiable list makes refresh throw UnsupportedOperationException.
     */
    List records;
    String featuresPath;
    String layerId;
    String subbasinFieldId;

    String elevationPath;
    Unit elevationUnits;

    String flowDirectionPath;

    String streamBinPath;
    SystemOfUnits targetUnits;

    /**
     * false keeps existing records and computes only those whose FIDs are missing; true makes
     * refresh discard them all, so every subbasin's FID counts as missing and is recomputed.
     */
    boolean clearFirst = false;

    public SubbasinAggregatorBuilder setRecords(List extracts) {
        this.records = extracts;
        return this;
    }

    public SubbasinAggregatorBuilder setFeaturesPath(String path) {
        this.featuresPath = path;
        return this;
    }

    public SubbasinAggregatorBuilder setSubbasinLayerId(String id) {
        this.layerId = id;
        return this;
    }

    public SubbasinAggregatorBuilder setSubbasinFieldId(String id) {
        this.subbasinFieldId = id;
        return this;
    }

    public SubbasinAggregatorBuilder setElevationPath(String path) {
        this.elevationPath = path;
        return this;
    }

    public SubbasinAggregatorBuilder setElevationUnits(Unit elevationUnits) {
        this.elevationUnits = elevationUnits;
        return this;
    }

    public SubbasinAggregatorBuilder setFlowDirectionPath(String path) {
        this.flowDirectionPath = path;
        return this;
    }

    public SubbasinAggregatorBuilder setStreamBinPath(String path) {
        this.streamBinPath = path;
        return this;
    }

    public SubbasinAggregatorBuilder setTargetUnits(SystemOfUnits units) {
        this.targetUnits = units;
        return this;
    }

    public SubbasinAggregatorBuilder setClearFirst(boolean clearFirst) {
        this.clearFirst = clearFirst;
        return this;
    }

    /**
     * Required, checked in this order: records (an empty list is accepted), features path, layer,
     * elevation path, elevation units, flow-direction path. Field ID, stream-bin path and target
     * units are passed on to FeatureExtractor as they are, possibly null.
     */
    public SubbasinAggregator build() {
        if (this.records == null) {
            throw new IllegalArgumentException(
                    "Subbasin statistics must be provided"
            );
        }

        if (this.featuresPath == null) {
            throw new IllegalArgumentException(
                    "Path to features must be provided"
            );
        }

        if (this.layerId == null) {
            throw new IllegalArgumentException(
                    "Subbasin layer Id must be provided"
            );
        }

        if (this.elevationPath == null) {
            throw new IllegalArgumentException(
                    "Path to elevation raster must be provided"
            );
        }

        if (this.elevationUnits == null) {
            throw new IllegalArgumentException(
                    "Elevation units must be provided"
            );
        }

        if (this.flowDirectionPath == null) {
            throw new IllegalArgumentException(
                    "Path to flow direction raster must be provided"
            );
        }

        return new SubbasinAggregator(this);
    }
}
