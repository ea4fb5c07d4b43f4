/*
 * Gathers the geometry, grid, elevation array and elevation units for a ReachReliefCalculator.
 * build rejects a null value for any of the four with IllegalArgumentException. The calculator
 * reads the elevation at each vertex by the grid's cell index, so the array must follow the cell
 * indexing of the given grid.
 */
package app.reach;

import javax.measure.Unit;

import org.locationtech.jts.geom.Geometry;

import hms.grid.GridDefinition;

/**
 * Implements the builder pattern for creating ReachReliefCalculator instances
 */
public class ReachReliefCalculatorBuilder{
    // The geometry definition
    Geometry geometry;

    // The grid definition
    GridDefinition grid;

    // The elevation array
    double[] elevations;

    // The units of the elevation array
    Unit units;

    public ReachReliefCalculatorBuilder setGeometry(Geometry geometry){
        this.geometry = geometry;
        return this;
    }

    public ReachReliefCalculatorBuilder setGrid(GridDefinition grid){
        this.grid = grid;
        return this;
    }

    /**
     * The array reference is stored as given, with no length check. A vertex whose cell index
     * falls outside the array fails only during computeRelief.
     */
    public ReachReliefCalculatorBuilder setElevations(double[] elevations){
        this.elevations = elevations;
        return this;
    }

    /**
     * Used as-is as the unit of the resulting relief; no conversion is applied.
     */
    public ReachReliefCalculatorBuilder setUnits(Unit units){
        this.units = units;
        return this;
    }

    /**
     * Every input is required, including units, because the relief is created with them directly.
     */
    public ReachReliefCalculator build(){
        if(geometry == null){
            throw new IllegalArgumentException("Reach geometry must be provided");
        }
        if(grid == null){
            throw new IllegalArgumentException("GridDefinition must be provided");
        }
        if(elevations == null){
            throw new IllegalArgumentException("Elevation array must be provided");
        }
        if(units == null){
            throw new IllegalArgumentException("Elevation units must be provided");
        }
        return new ReachReliefCalculator(this);
    }
}
