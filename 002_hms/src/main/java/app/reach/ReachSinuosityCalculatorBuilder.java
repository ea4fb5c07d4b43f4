/*
 * Collects the geometry and grid for a ReachSinuosityCalculator and requires both in build.
 */
package app.reach;

import org.locationtech.jts.geom.Geometry;

import hms.grid.GridDefinition;

/**
 * Implements the builder pattern for creating ReachSinuosityCalculator instances
 */
public class ReachSinuosityCalculatorBuilder{
    Geometry geometry;
    GridDefinition grid;

    public ReachSinuosityCalculatorBuilder setGeometry(Geometry geometry){
        this.geometry = geometry;
        return this;
    }

    public ReachSinuosityCalculatorBuilder setGrid(GridDefinition grid){
        this.grid = grid;
        return this;
    }

    /**
     * Both inputs are needed: the geometry gives the length and end points, and the grid's CRS
     * gives the unit.
     */
    public ReachSinuosityCalculator build(){
        if(geometry == null){
            throw new IllegalArgumentException("Reach geometry must be provided");
        }
        if(grid == null){
            throw new IllegalArgumentException("GridDefinition must be provided");
        }
        return new ReachSinuosityCalculator(this);
    }
}
