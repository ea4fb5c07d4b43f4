/*
 * Collects the inputs for a TerrainBurner; build checks only terrain and geometry, and the others
 * keep their defaults (0 for numbers, null for the mask) if unset.
 */
package hms.terrain;

import hms.grid.FloatRaster;

import org.locationtech.jts.geom.Geometry;

public class TerrainBurnerBuilder {
    
    FloatRaster terrain;
    
    /**
     * Compared against every cell value in burn; the default 0.0 would make cells at exactly 0
     * count as no data.
     */
    double noDataValue;
    
    Geometry geometry;
    
    /**
     * Number of buffer rings; 0 or less skips them.
     */
    int bufferSteps;
    
    /**
     * Split into equal parts over the rings and the geometry.
     */
    float totalDepth;
    
    /**
     * Added on top to geometry cells where the mask is 1.
     */
    float finalDepth;
    
    /**
     * Must be set, with one entry per grid cell, since burn reads it for geometry cells.
     */
    byte[] mask;

    public TerrainBurnerBuilder withTerrain(FloatRaster terrain) {
        this.terrain = terrain;
        return this;
    }

    public TerrainBurnerBuilder withNoDataValue(double noDataValue) {
        this.noDataValue = noDataValue;
        return this;
    }

    public TerrainBurnerBuilder withGeometry(Geometry geometry) {
        this.geometry = geometry;
        return this;
    }

    public TerrainBurnerBuilder withBufferSteps(int bufferSteps) {
        this.bufferSteps = bufferSteps;
        return this;
    }

    public TerrainBurnerBuilder withTotalDepth(float totalDepth) {
        this.totalDepth = totalDepth;
        return this;
    }

    public TerrainBurnerBuilder withFinalDepth(float finalDepth) {
        this.finalDepth = finalDepth;
        return this;
    }

    public TerrainBurnerBuilder withMask(byte[] mask) {
        this.mask = mask;
        return this;
    }

    public TerrainBurner build() {
        if (terrain == null) {
            throw new IllegalArgumentException("Terrain must be provided");
        }
        if (geometry == null) {
            throw new IllegalArgumentException("Geometry must be provided");
        }
        return new TerrainBurner(this);
    }
    
}
