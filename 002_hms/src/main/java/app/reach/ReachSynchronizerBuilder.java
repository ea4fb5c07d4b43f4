package app.reach;

import java.util.List;

import javax.measure.Unit;
import javax.measure.spi.SystemOfUnits;

/**
 * Implements the builder pattern for creating a valid instance of a ReachSynchronizer
 */
public class ReachSynchronizerBuilder{
    // The current reach list; which may or may not match reaches in the database
    List<Environment> reaches;

    // The path to the HMS features container holding the reach2d layer
    String featuresPath;

    // The Id of the reach2d layer
    String layerId;

    // The id of the reach id field
    String statisticsId;

    // The path to the elevation raster
    String rasterPath;

    // The elevation Units
    Unit units;

    // The measurement system used to define units
    SystemOfUnits systemOfUnits;

    // Flag indicating state prior to process -- whether or not
    // to clear the reach list or not
    boolean clearFirst = false;

    /**
     * The list is kept by reference. synchronize clears it, filters it and appends to it in place.
     */
    public ReachSynchronizerBuilder setReaches(List<Environment> reaches){
        this.reaches = reaches;
        return this;
    }

    public ReachSynchronizerBuilder setFeaturesPath(String featuresPath){
        this.featuresPath = featuresPath;
        return this;
    }

    /**
     * Passed on to ReachGenerator. The synchronizer itself always reads the layer named reach2d.
     */
    public ReachSynchronizerBuilder setLayerId(String layerId){
        this.layerId = layerId;
        return this;
    }

    /**
     * Optional: build() does not check it, and it is passed to ReachGenerator as given.
     */
    public ReachSynchronizerBuilder setStatisticsId(String statisticsId){
        this.statisticsId = statisticsId;
        return this;
    }

    public ReachSynchronizerBuilder setRasterPath(String rasterPath){
        this.rasterPath = rasterPath;
        return this;
    }

    public ReachSynchronizerBuilder setUnits(Unit units){
        this.units = units;
        return this;
    }

    /**
     * Optional as well; build() lets it stay null.
     */
    public ReachSynchronizerBuilder setSystemOfUnits(SystemOfUnits systemOfUnits){
        this.systemOfUnits = systemOfUnits;
        return this;
    }

    /**
     * Indicates if the ReachSynchronizer should clear all current reach
     * statistics or only regenerate the missing ones
     *
     * @param clearFirst boolean
     * @return ReachSynchronizerBuilder
     */
    public ReachSynchronizerBuilder setClearFirst(boolean clearFirst){
        // Defaults to false, which keeps existing reaches whose names still appear in the layer.
        this.clearFirst = clearFirst;
        return this;
    }

    /**
     * Requires reaches, both paths, the layer id and the elevation units. The statistics id and
     * the unit system may be left null.
     */
    public ReachSynchronizer build(){
        if(reaches == null){
            throw new IllegalArgumentException("Reach statistics must be provided");
        }
        if(featuresPath == null){
            throw new IllegalArgumentException("Path to features must be provided");
        }
        if(layerId == null){
            throw new IllegalArgumentException("Reach layer Id must be provided");
        }
        if(rasterPath == null){
            throw new IllegalArgumentException("Path to elevation raster must be provided");
        }
        if(units == null){
            throw new IllegalArgumentException("Elevation units must be provided");
        }
        return new ReachSynchronizer(this);
    }
 }
