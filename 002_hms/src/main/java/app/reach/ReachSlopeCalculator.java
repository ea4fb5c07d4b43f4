package app.reach;

import java.util.ArrayList;
import java.util.List;

import javax.measure.Unit;
import javax.measure.quantity.Dimensionless;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;

import hms.core.spatial.SpatialReferenceUtils;
import hms.grid.GridDefinition;

/**
 * Calculates reach slope
 */
public class ReachSlopeCalculator {
    // The geometry definition
    private final Geometry geometry;

    // The grid definition
    private final GridDefinition grid;

    // The elevation array
    private final double[] elevations;

    /**
     * Creates a calculator
     *
     * @param builder ReachSlopeCalculatorBuilder
     */
    ReachSlopeCalculator(ReachSlopeCalculatorBuilder builder){
        this.geometry = builder.geometry;
        this.grid = builder.grid;
        this.elevations = builder.elevations;
    }

    /**
     * Creates a calculator builder
     *
     * @return ReachSlopeCalculatorBuilder
     */
    public static ReachSlopeCalculatorBuilder builder(){
        return new ReachSlopeCalculatorBuilder();
    }

    /**
     * Calculates slope as the reach difference between the starting
     * and ending elevations divided by the reach length
     *
     * @return ReachSlope
     */
    public ReachSlope computeSlope(){
        // Needs at least one vertex; with an empty geometry, temp.get(0) throws.
        Coordinate[] coordinates = geometry.getCoordinates();
        List<Coordinate> temp = new ArrayList<>();
        int numPoints = geometry.getNumPoints();
        for(int i=0; i<numPoints; i++){
            Coordinate c = coordinates[i];
            // Each vertex takes the elevation of the cell containing it, so the array must follow
            // the grid's cell indexing.
            int index = grid.cellIndex(c.getX(), c.getY());
            double z = elevations[index];
            temp.add(new Coordinate(c.getX(), c.getY(), z));
        }
        Coordinate start = temp.get(0);
        Coordinate end = temp.get(numPoints-1);
        // Example: end elevations of 120 and 100 over a line of length 2000 give 0.01. A
        // zero-length line divides by zero.
        double slope = Math.abs(end.getZ() - start.getZ())/geometry.getLength();
        Unit unit = SpatialReferenceUtils.getUnit(grid.getCrs());
        // The CRS unit divided by itself gives a dimensionless unit.
        return ReachSlope.create(slope, unit.divide(unit).asType(Dimensionless.class));
    }
}
