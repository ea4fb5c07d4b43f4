package app.reach;

import javax.measure.Unit;
import javax.measure.spi.SystemOfUnits;

import org.locationtech.jts.geom.Geometry;

import hms.grid.DoubleRaster;
import hms.grid.GridDefinition;

/**
 * Implements the builder pattern for creating ReachDefinition instances
 */
public class ReachDefinitionBuilder{
    // The unique id of the reach
    long fid;

    // A unique name
    String name;

    // The grid cell definition for the reach
    GridDefinition grid;

    // The elevations as a 1D array
    double[] elevations;

    // Elevation units
    Unit elevationUnits;

    // Reach geometry
    Geometry geometry;

    // Reach spatial reference
    String projection;

    // A system defining units for consistency in multiple contexts
    SystemOfUnits units;

    /**
     * The FID must be positive by the time build() runs; the default of 0 fails validation.
     */
    public ReachDefinitionBuilder setFid(long fid){
        this.fid = fid;
        return this;
    }

    public ReachDefinitionBuilder setName(String name){
        this.name = name;
        return this;
    }

    /**
     * Sets the elevations (band 1) and the grid definition from a DoubleRaster
     *
     * @param source DoubleRaster
     * @return self
     */
    public ReachDefinitionBuilder setElevationSource(DoubleRaster source){
        // Only band 1 is read as elevation. The grid comes from the same raster, so cell indices
        // computed from it address this band's array.
        elevations = source.getBand(1);
        grid = source.getGrid();
        return this;
    }

    public ReachDefinitionBuilder setElevationUnits(Unit elevationUnits){
        this.elevationUnits = elevationUnits;
        return this;
    }

    public ReachDefinitionBuilder setGeometry(Geometry geometry){
        this.geometry = geometry;
        return this;
    }

    public ReachDefinitionBuilder setProjection(String projection){
        this.projection = projection;
        return this;
    }

    public ReachDefinitionBuilder setUnits(SystemOfUnits units){
        this.units = units;
        return this;
    }

    /**
     * Name and units are optional. Elevations are not checked directly, because they are only set
     * together with the grid through setElevationSource.
     */
    public ReachDefinition build(){
        if(fid <= 0){
            throw new IllegalArgumentException("Must provide valid FID");
        }
        if(grid == null){
            throw new IllegalStateException("Grid definition must be provided");
        }
        if(elevationUnits == null){
            throw new IllegalArgumentException("Elevation units must be provided");
        }
        if(geometry == null){
            throw new IllegalStateException("Geometry must be provided");
        }
        if(projection == null){
            throw new IllegalStateException("Projection must be provided");
        }
        return new ReachDefinition(this);
    }
}
