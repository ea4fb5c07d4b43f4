/*
 * Builds the reach cache and the basin summary from one BasinParametersBuilder, so both read the
 * same features path, elevation raster, elevation units, flow direction raster and target units.
 * The cache works at the subbasin layer level, while the summary uses the basin path and basin
 * field. Listeners added here hear only one event: each "complete" event from the cache is
 * re-fired as "complete". Two analyses are equal when their units, cache and summary are equal;
 * listeners are not compared.
 */
package app.reach;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Objects;

import javax.measure.spi.SystemOfUnits;

/**
 * Defines the available GIS-based parameters that can be
 * computed for reaches in a subbasin
 */
public class ReachAnalysis{
    // The current unit system
    private final SystemOfUnits units;

    // Cache of reaches
    private final ReachCache cache;

    // Summary of the basin
    private final BasinSummary summary;

    // Allows listeners to monitor changes in properties
    private final PropertyChangeSupport changeSupport;

    /**
     * Building the cache reads the subbasin statistics from the features database at once, so a
     * missing or unreadable database shows up here and not at the first query.
     */
    ReachAnalysis(BasinParametersBuilder builder){
        cache = ReachCache.builder()
                .setFeaturesPath(builder.featuresPath)
                .setSubbasinLayerId(builder.subbasinLayerId)
                .setSubbasinFieldId(builder.subbasinFieldId)
                .setElevationPath(builder.elevationRasterPath)
                .setElevationUnits(builder.elevationUnits)
                .setFlowDirectionPath(builder.flowDirectionRasterPath)
                .setStreamBinPath(builder.streamBinRasterPath)
                .setTargetUnits(builder.targetUnits)
                .build();
        // The summary gets the basin layer path and field instead of the subbasin layer and field,
        // and it takes no stream bin raster.
        summary = BasinSummary.builder()
                .setFeaturesPath(builder.featuresPath)
                .setBasinPath(builder.basinPath)
                .setBasinFieldId(builder.basinFieldId)
                .setElevationRasterPath(builder.elevationRasterPath)
                .setElevationUnits(builder.elevationUnits)
                .setFlowDirectionRasterPath(builder.flowDirectionRasterPath)
                .setTargetUnits(builder.targetUnits)
                .build();
        units = builder.targetUnits;
        changeSupport = new PropertyChangeSupport(this);
        // Old and new values are fixed at 0 and 1 because PropertyChangeSupport drops an event
        // whose old and new values are equal and non-null. These distinct values let every
        // completion reach listeners, whatever the cache reported.
        cache.addPropertyChangeListener(c->{
           if(c.getPropertyName().equals("complete")){
               changeSupport.firePropertyChange("complete", 0, 1);
           }
        });
    }

    public static BasinParametersBuilder builder(){
        return new BasinParametersBuilder();
    }

    public ReachCache getCache(){
        return cache;
    }

    public BasinSummary getSummary(){
        return summary;
    }

    public SystemOfUnits getUnits(){
        return units;
    }

    @Override
    public boolean equals(Object o){
        if(this == o){
            return true;
        }
        if(o == null || getClass() != o.getClass()){
            return false;
        }
        ReachAnalysis t = (ReachAnalysis)o;
        // Equality leaves out changeSupport, so two analyses with different listeners but the same
        // configuration compare equal.
        return units.equals(t.units)
                && cache.equals(t.cache)
                && summary.equals(t.summary);
    }

    @Override
    public int hashCode(){
        // Hashes the same three fields that equals compares, keeping hashCode consistent with
        // equals.
        return Objects.hash(units, cache, summary);
    }

    public void addPropertyChangeListener(PropertyChangeListener l){
        changeSupport.addPropertyChangeListener(l);
    }
}
