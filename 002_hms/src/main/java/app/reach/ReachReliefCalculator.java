package app.reach;

import java.util.ArrayList;
import java.util.List;

import javax.measure.Unit;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;

import hms.grid.GridDefinition;

/**
 * Calculates reach relief
 */
public class ReachReliefCalculator {
    // The geometry definition
    private final Geometry geometry;

    // The grid definition
    private final GridDefinition grid;

    // The elevation array
    private final double[] elevations;

    // The units of the elevation array
    private final Unit units;

    /**
     * Creates a calculator
     *
     * @param builder ReachReliefCalculatorBuilder
     */
    ReachReliefCalculator(ReachReliefCalculatorBuilder builder){
        this.geometry = builder.geometry;
        this.grid = builder.grid;
        this.elevations = builder.elevations;
        this.units = builder.units;
    }

    /**
     * Creates a calculator builder
     *
     * @return ReachReliefCalculatorBuilder
     */
    public static ReachReliefCalculatorBuilder builder(){
        return new ReachReliefCalculatorBuilder();
    }

    /**
     * Calculates relief as the difference between the starting
     * and ending elevations
     *
     * @return ReachRelief
     */
    public ReachRelief computeRelief(){
        // Needs at least one vertex; with an empty geometry, temp.get(0) throws.
        Coordinate[] coordinates = geometry.getCoordinates();
        List<Coordinate> temp = new ArrayList<>();

        // create points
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
        // The absolute difference makes relief the same for either digitizing direction. Example:
        // start 120.0 and end 95.5 give 24.5 in the elevation units.
        return ReachRelief.create(Math.abs(end.getZ() - start.getZ()), units);
    }
}
