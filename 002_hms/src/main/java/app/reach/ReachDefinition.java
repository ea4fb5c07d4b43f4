package app.reach;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.measure.Unit;
import javax.measure.spi.SystemOfUnits;

import org.locationtech.jts.geom.Geometry;

import hms.core.spatial.SpatialReferenceUtils;
import hms.grid.GridDefinition;

/**
 * A reach model is used to compute the following geographic attributes of a particular reach:
 *   1. length
 *   2. relief
 *   3. slope
 *   4. sinuosity
 */
public class ReachDefinition {
    // Used to track changes in the model definition
    private final PropertyChangeSupport changeSupport;

    // The unique id of the reach
    private final long fid;

    // A unique name
    private final String name;

    // The grid cell definition for the raster
    private final GridDefinition grid;

    // The elevations as a 1D array
    private final double[] elevations;

    // The units for the elevation band
    private final Unit elevationUnits;

    // We use one geometry to derive all of the parameters
    private final Geometry geometry;

    // The projection
    private final String projection;

    // A system defining units for consistency in multiple contexts
    private final SystemOfUnits units;

    /**
     * Constructor
     *
     * @param builder ReachDefinitionBuilder
     */
    ReachDefinition(ReachDefinitionBuilder builder){
        // Fields are taken from the builder as they are. The elevations array is the same array
        // the builder holds; it is not copied.
        this.fid = builder.fid;
        this.name = builder.name;
        this.grid = builder.grid;
        this.elevations = builder.elevations;
        this.elevationUnits = builder.elevationUnits;
        this.geometry = builder.geometry;
        this.projection = builder.projection;
        this.units = builder.units;
        // Created last, with this definition as the source reported in events to listeners.
        this.changeSupport = new PropertyChangeSupport(this);
    }

    /**
     * Factory method
     *
     * @return ReachDefinitionBuilder
     */
    public static ReachDefinitionBuilder builder(){
        // Returns a new builder on each call. Its build() requires fid, grid, elevation units,
        // geometry and projection; name and units may be left null.
        return new ReachDefinitionBuilder();
    }

    /**
     * Converts this definition to a reach
     *
     * @return Environment
     */
    public Environment toReach(){

        // get the measurement units  from the CRS
        Unit unit = SpatialReferenceUtils.getUnit(projection);

        // compute length
        ReachLength length = ReachLength.create(geometry.getLength(), unit);

        // compute reach slope
        ReachSlope slope = ReachSlopeCalculator.builder()
                .setGrid(grid)
                .setElevations(elevations)
                .setGeometry(geometry)
                .build()
                .computeSlope();

        // compute reach relief
        ReachRelief relief = ReachReliefCalculator.builder()
                .setGrid(grid)
                .setElevations(elevations)
                .setUnits(elevationUnits)
                .setGeometry(geometry)
                .build()
                .computeRelief();

        // compute reach sinuousity
        ReachSinuosity sinuosity = ReachSinuosityCalculator.builder()
                .setGeometry(geometry)
                .setGrid(grid)
                .build()
                .computeSinuosity();

        // Build the reach from the computed parameters
        return Environment.builder()
                .setFid(fid)
                .setName(name)
                .setLength(length)
                .setSlope(slope)
                .setRelief(relief)
                .setSinuosity(sinuosity)
                .setUnits(units)
                .build();
    }

    /**
     * Define a model listener
     *
     * @param l PropertyChangeListener
     */
    public void addPropertyChangeListener(PropertyChangeListener l){
        // Listeners receive events whose source is this definition.
        changeSupport.addPropertyChangeListener(l);
    }

}
