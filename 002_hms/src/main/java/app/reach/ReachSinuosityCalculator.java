/*
 * Computes sinuosity as the geometry's length divided by the straight-line planar distance between
 * its first and last coordinates. The result's unit is the grid CRS unit divided by itself, typed
 * as dimensionless. For example, a line through (0,0), (3,0) and (3,4) has length 7 and a chord of
 * 5, so its sinuosity is 1.4.
 */
package app.reach;

import javax.measure.Unit;
import javax.measure.quantity.Dimensionless;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;

import hms.core.spatial.SpatialReferenceUtils;
import hms.grid.GridDefinition;

/**
 * Calculates reach sinuosity
 */
public class ReachSinuosityCalculator {
    private final Geometry geometry;
    private final GridDefinition grid;

    ReachSinuosityCalculator(ReachSinuosityCalculatorBuilder builder){
        geometry = builder.geometry;
        grid = builder.grid;
    }

    public static ReachSinuosityCalculatorBuilder builder(){
        return new ReachSinuosityCalculatorBuilder();
    }

    /**
     * Calculates reach sinuosity as the reach length divided by the
     * straight-line distance between its end points
     *
     * @return ReachSinuosity
     */
    public ReachSinuosity computeSinuosity(){
        Coordinate[] coordinates = geometry.getCoordinates();
        int numPoints = geometry.getNumPoints();
        Coordinate start = coordinates[0];
        // For a geometry with several parts, getCoordinates includes all of them, so end is the
        // last coordinate of the last part.
        Coordinate end = coordinates[numPoints-1];
        // Only X and Y are used, so any Z values on the coordinates do not change the chord
        // distance.
        double d = Math.sqrt(Math.pow((start.getX()-end.getX()), 2) + Math.pow((start.getY()-end.getY()), 2));
        // When the first and last points coincide, d is 0 and the double division gives Infinity,
        // or NaN if the length is also 0.
        double sinuosity = geometry.getLength()/d;
        // The unit comes from the grid's CRS, not from the geometry itself.
        Unit unit = SpatialReferenceUtils.getUnit(grid.getCrs());
        return ReachSinuosity.create(sinuosity, unit.divide(unit).asType(Dimensionless.class));
    }
}
