package app.reach;

import javax.measure.Unit;
import javax.measure.spi.SystemOfUnits;

/**
 * Gathers the inputs for a ReachCache. The constructor receives the builder itself, so the fields
 * stay package-private.
 */
public class SubbasinBuilder {

    String featuresPath;
    String subbasinLayerId;
    String subbasinFieldId;

    String elevationPath;
    /**
     * Raw Unit type, so any quantity kind is accepted here. Nothing checks that it is a length.
     */
    Unit elevationUnits;

    String flowDirectionPath;

    String streamBinPath;

    /**
     * Unit system for calculated attributes. It is kept separate from the unit of the DEM values.
     */
    SystemOfUnits targetUnits;

    /**
     * Set path to the database containing the subbasin polygons.
     * @param path Path to the feature database.
     * @return Builder instance with updated values.
     */
    public SubbasinBuilder setFeaturesPath(String path) {
        this.featuresPath = path;
        return this;
    }

    /**
     * Set name of the layer describing subbasins.
     * @param id GDAL-style ID describing the layer.
     * @return Builder instance with updated values.
     */
    public SubbasinBuilder setSubbasinLayerId(String id) {
        this.subbasinLayerId = id;
        return this;
    }

    /**
     * Set name of the field describing subbasins.
     * @param id GDAL-style ID describing the field
     * @return Builder instance with updated values.
     */
    public SubbasinBuilder setSubbasinFieldId(String id) {
        this.subbasinFieldId = id;
        return this;
    }

    /**
     * Set path to digital elevation model data to use
     * during computations.
     * @param path Path to DEM data
     * @return Builder instance with updated values.
     */
    public SubbasinBuilder setElevationPath(String path) {
        this.elevationPath = path;
        return this;
    }

    /**
     * Set units of elevation data stored in the DEM.
     * @param elevationUnits Units of the elevation data.
     * @return Builder instance with updated values.
     */
    public SubbasinBuilder setElevationUnits(Unit elevationUnits) {
        this.elevationUnits = elevationUnits;
        return this;
    }

    /**
     * Set path to flow direction raster.
     * @param path Path to raster.
     * @return Builder instance with updated values.
     */
    public SubbasinBuilder setFlowDirectionPath(String path) {
        this.flowDirectionPath = path;
        return this;
    }

    /**
     * Set path to stream bin raster.
     * @param path Path to raster.
     * @return Builder instance with updated values.
     */
    public SubbasinBuilder setStreamBinPath(String path) {
        this.streamBinPath = path;
        return this;
    }

    /**
     * Set unit system to use for calculated attributes.
     * @param units Unit system.
     * @return Builder instance with updated values.
     */
    public SubbasinBuilder setTargetUnits(SystemOfUnits units) {
        this.targetUnits = units;
        return this;
    }

    /**
     * Checks every input in declaration order and throws on the first null one, so a caller
     * missing several inputs learns of only one per attempt. Only null is rejected: an empty path
     * or ID passes these checks.
     */
    public ReachCache build() {

        if (featuresPath == null) {
            throw new IllegalArgumentException(
                    "Path to features must be provided"
            );
        }

        if (subbasinLayerId == null) {
            throw new IllegalArgumentException(
                    "Subbasin layer Id must be provided"
            );
        }

        if (subbasinFieldId == null) {
            throw new IllegalArgumentException(
                    "Subbasin field Id must be provided"
            );
        }

        if (elevationPath == null) {
            throw new IllegalArgumentException(
                    "Path to elevation raster must be provided"
            );
        }

        if (elevationUnits == null) {
            throw new IllegalArgumentException(
                    "Elevation units must be provided"
            );
        }

        if (flowDirectionPath == null) {
            throw new IllegalArgumentException(
                    "Path to flow direction raster must be provided"
            );
        }

        if (streamBinPath == null) {
            throw new IllegalArgumentException(
                    "Path to stream bin raster must be provided"
            );
        }

        if (targetUnits == null) {
            throw new IllegalArgumentException(
                    "Target units must be provided"
            );
        }

        // Reached only when all eight fields are non-null.
        return new ReachCache(this);
    }
}
