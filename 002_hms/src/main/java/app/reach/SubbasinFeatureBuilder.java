/*
 * Collects the inputs for one SubbasinFeature. Each raster setter keeps only band 1 and also
 * overwrites the grid definition, so the grid comes from whichever raster setter ran last;
 * FeatureExtractor calls the stream-bin setter last. build validates the FID, the grid, matching
 * array lengths and the required references.
 */
package app.reach;

import hms.grid.ByteRaster;
import hms.grid.FloatRaster;
import hms.grid.GridDefinition;

import javax.measure.Unit;
import javax.measure.spi.SystemOfUnits;

import org.locationtech.jts.geom.Geometry;

public class SubbasinFeatureBuilder {

    /**
     * Defaults to 0, which build rejects, so setFid must be called with a positive value.
     */
    long fid;

    String name;

    GridDefinition grid;

    float[] elevations;

    Unit elevationUnits;

    byte[] flowDirections;

    byte[] streamBins;
    Geometry geometry;

    String projection;
    SystemOfUnits targetUnits;

    public SubbasinFeatureBuilder setFid(long fid) {
        this.fid = fid;
        return this;
    }

    public SubbasinFeatureBuilder setName(String name) {
        this.name = name;
        return this;
    }

    /**
     * Band numbers start at 1, so getBand(1) is the first band.
     */
    public SubbasinFeatureBuilder setElevations(FloatRaster gridOfElevations) {
        // extract elevation and grid definition
        this.elevations = gridOfElevations.getBand(1);
        // Overwritten by any raster setter called afterwards.
        this.grid = gridOfElevations.getGrid();
        return this;
    }

    public SubbasinFeatureBuilder setElevationUnits(Unit units) {
        this.elevationUnits = units;
        return this;
    }

    public SubbasinFeatureBuilder setFlowDirections(ByteRaster flowDirections) {
        // extract flow directions and grid definition
        this.flowDirections = flowDirections.getBand(1);
        this.grid = flowDirections.getGrid();
        return this;
    }

    public SubbasinFeatureBuilder setStreamBins(ByteRaster streamBins) {
        this.streamBins = streamBins.getBand(1);
        this.grid = streamBins.getGrid();
        return this;
    }

    public SubbasinFeatureBuilder setGeometry(Geometry shape) {
        this.geometry = shape;
        return this;
    }

    public SubbasinFeatureBuilder setProjection(String srsWkt) {
        this.projection = srsWkt;
        return this;
    }

    public SubbasinFeatureBuilder setTargetUnits(SystemOfUnits targetUnits) {
        this.targetUnits = targetUnits;
        return this;
    }

    public SubbasinFeature build() {
        // An FID of 0, a negative one or none set throws IllegalArgumentException.
        if (this.fid <= 0) {
            throw new IllegalArgumentException(
                    "Must provide valid FID"
            );
        }

        if (this.grid == null) {
            throw new IllegalStateException(
                    "Grid definition must be provided"
            );
        }

        // Only the elevation and flow-direction lengths are compared, and both setters must have
        // run, since a null array here throws NullPointerException.
        if (this.elevations.length != this.flowDirections.length) {
            throw new IllegalStateException(
                    "Mismatched dimensions: elevation data and flow direction data"
            );
        }

        if (this.elevationUnits == null) {
            throw new IllegalArgumentException(
                    "Elevation units must be provided"
            );
        }

        if (this.geometry == null) {
            throw new IllegalStateException(
                    "Geometry must be provided"
            );
        }

        if (this.projection == null) {
            throw new IllegalStateException(
                    "Projection must be provided"
            );
        }

        return new SubbasinFeature(this);
    }
}
