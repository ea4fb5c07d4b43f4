package app.reach;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.measure.Unit;
import javax.measure.spi.SystemOfUnits;

import org.gdal.ogr.DataSource;
import org.gdal.ogr.Driver;
import org.gdal.ogr.Feature;
import org.gdal.ogr.Layer;
import org.gdal.ogr.ogr;

import hms.NativeLoader;
import hms.subbasin.export.ReachStatisticsWriter;

/**
 * Computes statistics for reaches that are either new or
 * don't appear in the reach list
 */
public class ReachSynchronizer{
    // Load native libraries on startup
    static{
        // Runs once, when the class loads, before synchronize makes any OGR call.
        NativeLoader.load();
    }

    // The list of all known reaches
    private final List<Environment> reaches;

    // The path to the HMS features container holding the reach2d layer
    private final String featuresPath;

    // The Id of the reach2d layer
    private final String layerId;

    // The id of the reach id field
    private final String statisticsId;

    // The path to the elevation raster
    private final String rasterPath;

    // The elevation Units
    private final Unit elevationUnits;

    // The measurement system used to define units
    private final SystemOfUnits systemOfUnits;

    // Flag indicating state prior to process -- whether or not
    // to clear the reach list or not
    private final boolean clearFirst;

    // Allows for property change listeners
    private final PropertyChangeSupport changeSupport;

    ReachSynchronizer(ReachSynchronizerBuilder builder){
        reaches = builder.reaches;
        featuresPath = builder.featuresPath;
        layerId = builder.layerId;
        statisticsId = builder.statisticsId;
        rasterPath = builder.rasterPath;
        elevationUnits = builder.units;
        systemOfUnits = builder.systemOfUnits;
        clearFirst = builder.clearFirst;
        changeSupport = new PropertyChangeSupport(this);
    }

    public static ReachSynchronizerBuilder builder(){
        return new ReachSynchronizerBuilder();
    }

    /**
     * Adds reaches to the list if they are not present
     *
     * @return A list of updated reaches
     */
    public List<Environment> synchronize(){
        // clear all reaches if the clear first flag is enabled
        if(clearFirst){
            // Clearing first makes every feature name count as missing, so every reach is
            // regenerated.
            reaches.clear();
        }
        // read available reaches from the database
        Driver driver = ogr.GetDriverByName("SQLITE");
        // Opens the features container with the SQLite driver. The layer read here is always
        // reach2d; layerId is only passed on to the generator.
        DataSource source = driver.Open(featuresPath);
        Layer layer = source.GetLayer("reach2d");
        try{
        Set<String> featureNames = new HashSet<>();
        // Collects the name of every feature. Repeated names collapse into one entry.
        Feature feature = layer.GetNextFeature();
        while(feature != null){
            featureNames.add(feature.GetFieldAsString("name"));
            feature.delete();
            feature = layer.GetNextFeature();
        }
        // used to search for existing reaches
        Set<String> knownNames = reaches.stream().map(Environment::getName)
                .collect(Collectors.toSet());
        // remove reaches not present in the database separately
        // from reach statistics and remaining reach names
        reaches.removeIf(r->!featureNames.contains(r.getName()));
        // knownNames was collected before reaches were filtered, so it is filtered the same way to
        // stay in step with the list.
        knownNames.removeIf(s->!featureNames.contains(s));
        // find any reach names not included in the remaining
        // reach statistics list
        Set<String> missingNames = new HashSet<>(featureNames);
        // Example: features {A,B,C} and known {A,D}. D was dropped above, which leaves {B,C} to
        // generate.
        missingNames.removeAll(knownNames);
        // generate statistics for any reaches that are missing from the list
        if(!missingNames.isEmpty()){
            ReachGenerator generator = ReachGenerator.builder()
                    .setFeaturesPath(featuresPath).setRasterPath(rasterPath).setElevationUnits(elevationUnits)
                    .setLayerId(layerId).setStatisticsId(statisticsId).setReachNames(missingNames).setSystemOfUnits(systemOfUnits)
                    .build();
            // Only progress events are forwarded, and they keep the generator's old and new
            // values.
            generator.addPropertyChangeListener(c->{
                if(c.getPropertyName().equals("progress")){
                    changeSupport.firePropertyChange("progress", c.getOldValue(), c.getNewValue());
                }
            });
            List<Environment> added = generator.generate();
            // New reaches are appended to the list given to the builder, so the caller's list is
            // changed in place.
            reaches.addAll(added);
        }
        }finally{
            // clean up native resources
            driver.delete();
            source.delete();
            layer.delete();
        }

        // save statistics
        ReachStatisticsWriter.builder()
                .setDatabasePath(featuresPath)
                .setReachStatistics(reaches)
                .build()
                .write();

        // return updated reach statistics list
        return reaches;
    }

    /**
     * Adds a listener
     *
     * @param l PropertyChangeListener
     */
    public void addPropertyChangeListener(PropertyChangeListener l){
        // Listeners receive the forwarded progress events.
        changeSupport.addPropertyChangeListener(l);
    }
}
