package app.reach;

import javax.measure.spi.SystemOfUnits;

/**
 * The computed GIS statistics of one reach: its feature id and name, length, slope, relief and
 * sinuosity, and the system of units they are shown in. Built by ReachBuilder, which checks every
 * field but the units.
 */
public class Environment {

    private final long fid;
    private final String name;
    private final ReachLength length;
    private final ReachSlope slope;
    private final ReachRelief relief;
    private final ReachSinuosity sinuosity;
    private final SystemOfUnits units;

    Environment(ReachBuilder builder) {
        this.fid = builder.fid;
        this.name = builder.name;
        this.length = builder.length;
        this.slope = builder.slope;
        this.relief = builder.relief;
        this.sinuosity = builder.sinuosity;
        this.units = builder.units;
    }

    public static ReachBuilder builder() {
        return new ReachBuilder();
    }

    public long getFid() {
        return fid;
    }

    /** The feature id (same as getFid). */
    public long getId() {
        return fid;
    }

    public String getName() {
        return name;
    }

    public ReachLength getReachLength() {
        return length;
    }

    public ReachLength getLength() {
        return length;
    }

    public ReachSlope getReachSlope() {
        return slope;
    }

    public ReachSlope getSlope() {
        return slope;
    }

    public ReachRelief getReachRelief() {
        return relief;
    }

    public ReachRelief getRelief() {
        return relief;
    }

    public ReachSinuosity getReachSinuosity() {
        return sinuosity;
    }

    public ReachSinuosity getSinuosity() {
        return sinuosity;
    }

    public SystemOfUnits getUnits() {
        return units;
    }

    public SystemOfUnits getUnitSystem() {
        return units;
    }
}
