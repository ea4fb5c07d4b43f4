/*
 * Mutable builder for FeatureExtractor: setters return the builder for chaining, the
 * package-private fields are read directly by the FeatureExtractor constructor, and build checks
 * that the required options are present.
 */
package app.reach;

import java.util.Set;

import javax.measure.Unit;
import javax.measure.spi.SystemOfUnits;

public class FeatureExtractorBuilder {
    String featuresPath;
    String subbasinLayerId;
    String subbasinFieldId;

    String elevationPath;
    Unit elevationUnits;

    String flowDirectionPath;

    String streamBinPath;

    /**
     * Raw set of FIDs; null or empty selects every feature, and elements must be Long to match.
     */
    Set subbasinIds;

    SystemOfUnits targetUnits;

    public FeatureExtractorBuilder setFeaturesPath(String path) {
        this.featuresPath = path;
        return this;
    }

    public FeatureExtractorBuilder setSubbasinLayerId(String id) {
        this.subbasinLayerId = id;
        return this;
    }

    public FeatureExtractorBuilder setSubbasinFieldId(String id) {
        this.subbasinFieldId = id;
        return this;
    }

    /**
     * The set is stored, not copied, and the extractor keeps the same reference.
     */
    public FeatureExtractorBuilder setSubbasinIds(Set ids) {
        this.subbasinIds = ids;
        return this;
    }

    public FeatureExtractorBuilder setElevationPath(String path) {
        this.elevationPath = path;
        return this;
    }

    public FeatureExtractorBuilder setElevationUnits(Unit elevationUnits) {
        this.elevationUnits = elevationUnits;
        return this;
    }

    public FeatureExtractorBuilder setFlowDirectionPath(String path) {
        this.flowDirectionPath = path;
        return this;
    }

    public FeatureExtractorBuilder setStreamBinPath(String path) {
        this.streamBinPath = path;
        return this;
    }

    public FeatureExtractorBuilder setTargetUnits(SystemOfUnits units) {
        this.targetUnits = units;
        return this;
    }

    /**
     * Checks run in this order and the first missing option is reported: features path, layer,
     * elevation path, flow-direction path, elevation units. Field ID, stream-bin path, subbasin
     * IDs and target units may stay null, and a null stream-bin path means no stream-bin raster.
     */
    public FeatureExtractor build() {
        if (this.featuresPath == null) {
            throw new IllegalArgumentException(
                    "Path to features must be provided"
            );
        }

        if (this.subbasinLayerId == null) {
            throw new IllegalArgumentException(
                    "Subbasin layer Id must be provided"
            );
        }

        if (this.elevationPath == null) {
            throw new IllegalArgumentException(
                    "Path to elevation raster must be provided"
            );
        }

        if (this.flowDirectionPath == null) {
            throw new IllegalArgumentException(
                    "Path to flow direction raster must be provided"
            );
        }

        if (this.elevationUnits == null) {
            throw new IllegalArgumentException(
                    "Elevation units must be provided"
            );
        }

        // The constructor copies the current field values, so later setter calls on this builder
        // do not change an extractor already built.
        return new FeatureExtractor(this);
    }
}
