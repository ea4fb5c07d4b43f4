/*
 * Collects the identifier, name, length, slope, relief, sinuosity and unit system of a reach, then
 * checks them in build before handing itself to the result's constructor. The setters return this
 * so calls can be chained. Nothing is validated until build is called.
 */
package app.reach;

import javax.measure.spi.SystemOfUnits;

/**
 * Implements the builder pattern for creating Reach instances
 */
public class ReachBuilder{
    long fid;
    String name;
    ReachLength length;
    ReachSlope slope;
    ReachRelief relief;
    ReachSinuosity sinuosity;
    SystemOfUnits units;

    public ReachBuilder setFid(long fid){
        this.fid = fid;
        return this;
    }

    public ReachBuilder setName(String name){
        this.name = name;
        return this;
    }

    public ReachBuilder setLength(ReachLength length){
        this.length = length;
        return this;
    }

    public ReachBuilder setSlope(ReachSlope slope){
        this.slope = slope;
        return this;
    }

    public ReachBuilder setRelief(ReachRelief relief){
        this.relief = relief;
        return this;
    }

    public ReachBuilder setSinuosity(ReachSinuosity sinuosity){
        this.sinuosity = sinuosity;
        return this;
    }

    /**
     * Optional: build does not check units, so a null unit system passes through to the result.
     */
    public ReachBuilder setUnits(SystemOfUnits units){
        this.units = units;
        return this;
    }

    public Environment build(){
        // A fid of 0 is the field's default value, so this check rejects both an fid that was
        // never set and a negative one. For example, setFid(0) or setFid(-3) throws.
        if(fid <= 0){
            throw new IllegalArgumentException("Must provide valid FID");
        }
        if(name == null){
            throw new IllegalArgumentException("Reach name must be provided");
        }
        if(length == null){
            throw new IllegalArgumentException("Reach length must be provided");
        }
        if(slope == null){
            throw new IllegalArgumentException("Reach slope must be provided");
        }
        if(relief == null){
            throw new IllegalArgumentException("Reach relief must be provided");
        }
        if(sinuosity == null){
            throw new IllegalArgumentException("Reach Sinuosity must be provided");
        }
        // The checks run in field order, so when several values are missing, only the first one
        // found is reported.
        return new Environment(this);
    }
}
