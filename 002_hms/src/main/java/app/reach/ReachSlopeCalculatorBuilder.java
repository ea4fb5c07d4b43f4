/*
 * Gathers the geometry, grid and elevation array for a ReachSlopeCalculator. build rejects a null
 * value for any of the three. No unit is collected, because the calculator derives a dimensionless
 * unit from the grid's CRS.
 */
package app.reach;

import org.locationtech.jts.geom.Geometry;

import hms.grid.GridDefinition;

/**
 * Implements the builder pattern for creating ReachSlopeCalculator instances
 */
public class ReachSlopeCalculatorBuilder{
    // The geometry definition
    Geometry geometry;

    // The grid definition
    GridDefinition grid;

    // The elevation array
    double[] elevations;

    public ReachSlopeCalculatorBuilder setGeometry(Geometry geometry){
        this.geometry = geometry;
        return this;
    }

    /**
     * Elevations are read by grid.cellIndex for each vertex, so the array must match the cell
     * layout of the grid set with setGrid.
     */
    public ReachSlopeCalculatorBuilder setElevations(double[] elevations){
        this.elevations = elevations;
        return this;
    }

    public ReachSlopeCalculatorBuilder setGrid(GridDefinition grid){
        this.grid = grid;
        return this;
    }

    /**
     * Null checks run in the order geometry, grid, elevations, so only the first missing input is
     * reported.
     */
    public ReachSlopeCalculator build(){
        if(geometry == null){
            throw new IllegalArgumentException("Reach geometry must be provided");
        }
        if(grid == null){
            throw new IllegalArgumentException("GridDefinition must be provided");
        }
        if(elevations == null){
            throw new IllegalArgumentException("Elevation array must be provided");
        }
        return new ReachSlopeCalculator(this);
    }
}
