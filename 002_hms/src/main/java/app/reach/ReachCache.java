/*
 * Caches subbasin statistics records in memory, keyed by record name and first loaded from the
 * features database when the cache is built. getReaches and getReach first compare the cached
 * names with the features. On a mismatch they call refresh, which rebuilds every record through a
 * SubbasinAggregator and passes on its "progress" and "complete" events to this cache's listeners.
 * Each access to the map synchronizes on the map itself. Separate locks keep refreshes,
 * validations and saves from overlapping with one of their own kind, while the map monitor is held
 * only for short copies. save writes a copy of the current records back to the same database.
 */
package app.reach;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

import javax.measure.Unit;
import javax.measure.spi.SystemOfUnits;

import hms.subbasin.export.StatsExporter;
import hms.subbasin.export.SubbasinStatisticsReader;

/*
 * Holds the current state of the reaches and controls access to them
 */
public class ReachCache{
    // Path to the HMS Database holding the subbasin2d table
    private final String path;

    // Id of the subbasin2d table
    private final String layerId;

    // Name of the field containing subbasin names
    private final String subbasinFieldId;

    // Path to the elevation raster
    private final String elevationPath;

    // The elevation units
    private final Unit units;

    // Path to the flow direction raster
    private final String statisticsField;

    // Path to the stream bin raster
    private final String streamBinPath;

    // The target unit system
    private final SystemOfUnits systemOfUnits;

    /**
     * Only one refresh can run at a time; a second caller waits, then aggregates again from the
     * first caller's result.
     */
    private final ReentrantLock updateLock;

    /**
     * Only one name check against the features can run at a time.
     */
    private final ReentrantLock validationLock;

    /**
     * Only one export to the database can run at a time.
     */
    private final ReentrantLock saveLock;

    // A map of reaches keyed by name
    private final Map<String, SubbasinRecord> reachesById;

    // Allows the linking of multiple property changes
    private final PropertyChangeSupport changeSupport;

    /**
     * flowDirectionPath is stored in statisticsField and passed on to the aggregator as the flow
     * direction path.
     */
    ReachCache(SubbasinBuilder builder){
        path = builder.featuresPath;
        layerId = builder.subbasinLayerId;
        subbasinFieldId = builder.subbasinFieldId;
        elevationPath = builder.elevationPath;
        units = builder.elevationUnits;
        statisticsField = builder.flowDirectionPath;
        streamBinPath = builder.streamBinPath;
        systemOfUnits = builder.targetUnits;
        List<SubbasinRecord> temp = SubbasinStatisticsReader.builder()
                .setDatabasePath(path)
                .build()
                .read();
        reachesById = new HashMap<>();
        // When two records share a name, the later one in the read order replaces the earlier one.
        temp.forEach(r->reachesById.put(r.getName(), r));
        updateLock = new ReentrantLock();
        validationLock = new ReentrantLock();
        saveLock = new ReentrantLock();
        changeSupport = new PropertyChangeSupport(this);
    }

    public static SubbasinBuilder builder(){
        return new SubbasinBuilder();
    }

    /**
     * Returns an array of reaches.  If the reaches are not valid, they
     * will first be updated
     */
    public List<SubbasinRecord> getReaches(){
        // refresh(false) keeps the existing records as the aggregator's input and does not clear
        // them first. If refresh returns early because the database file or a raster path is
        // missing, the stale records are still returned.
        if(!isValid()){
            refresh(false);
        }
        // Returns a copy, so changes the caller makes to the list do not alter the cache.
        synchronized(reachesById){
            return new ArrayList<>(reachesById.values());
        }
    }

    /**
     * getReaches is called only for its side effect of refreshing a mismatched cache. The result
     * is null when no record has that name.
     */
    public SubbasinRecord getReach(String name){
        getReaches();
        synchronized(reachesById){
            return reachesById.get(name);
        }
    }

    /**
     * Updates the reaches under a lock
     * @param clear If true, all records will first be deleted
     * @return A list of records
     */
    public List<SubbasinRecord> refresh(boolean clear){
        // The early return comes before the lock is taken and leaves the cached map untouched. The
        // caller gets an empty list, not the current records.
        if(!Files.exists(Paths.get(path)) || elevationPath.isEmpty() || statisticsField.isEmpty()){
            return Collections.emptyList();
        }
        updateLock.lock();
        try{
            List<SubbasinRecord> records;
            synchronized(reachesById){
                // Aggregation works on a copy, so the map monitor is not held during the long
                // computation and readers are not blocked.
                records = new ArrayList<>(reachesById.values());
            }
            SubbasinAggregator aggregator = SubbasinAggregator.builder()
                    .setRecords(records)
                    .setFeaturesPath(path)
                    .setSubbasinLayerId(layerId)
                    .setSubbasinFieldId(subbasinFieldId)
                    .setElevationPath(elevationPath)
                    .setElevationUnits(units)
                    .setFlowDirectionPath(statisticsField)
                    .setStreamBinPath(streamBinPath)
                    .setTargetUnits(systemOfUnits)
                    .setClearFirst(clear)
                    .build();
            // Both events are passed on with the aggregator's own old and new values. An event
            // whose old and new values are equal and non-null is therefore dropped by
            // PropertyChangeSupport.
            aggregator.addPropertyChangeListener(c->{
                if(c.getPropertyName().equals("progress")){
                    changeSupport.firePropertyChange("progress", c.getOldValue(), c.getNewValue());
                }
                if(c.getPropertyName().equals("complete")){
                    changeSupport.firePropertyChange("complete", c.getOldValue(), c.getNewValue());
                }
            });
            List<SubbasinRecord> refreshed = (List<SubbasinRecord>) aggregator.refresh();
            synchronized(reachesById){
                // The whole map is replaced, so any record not in the aggregator's result is
                // removed from the cache.
                reachesById.clear();
                refreshed.forEach(r->reachesById.put(r.getName(), r));
            }
        } finally {
            updateLock.unlock();
        }
        // The copy is taken after the update lock is released, so it can include records added by
        // addReaches in between.
        synchronized(reachesById){
            return new ArrayList<>(reachesById.values());
        }
    }

    /**
     * Checks equality between the cached reaches and the features in the HMS table
     */
    public boolean isValid(){
        // The snapshot is taken before waiting on the validation lock, so the check uses the
        // records as they were when isValid was called.
        List<SubbasinRecord> temp;
        synchronized(reachesById){
            temp = new ArrayList<>(reachesById.values());
        }
        validationLock.lock();
        try{
            return SubbasinNameValidator.builder()
                    .setFeaturesPath(path)
                    .setStatistics(temp)
                    .build()
                    .hasMatchingNames();
        } finally {
            validationLock.unlock();
        }
    }

    /**
     * Added records are kept only in memory until save runs. A later refresh whose result does not
     * include them removes them again.
     */
    public void addReaches(List<SubbasinRecord> reaches){
        // Replaces any record with the same name.
        synchronized(reachesById){
            reaches.forEach(r->reachesById.put(r.getName(), r));
        }
    }

    /**
     * Exports a snapshot of the records taken under the map monitor. Records added during the
     * export are not written.
     */
    public void save(){
        saveLock.lock();
        try{
            List<SubbasinRecord> records;
            synchronized(reachesById){
                records = new ArrayList<>(reachesById.values());
            }
            StatsExporter.builder()
                    .withDatabasePath(path)
                    .withSubbasins(records)
                    .build()
                    .export();
        } finally {
            saveLock.unlock();
        }
    }

    @Override
    public boolean equals(Object o){
        if(this == o){
            return true;
        }
        if(o == null || getClass() != o.getClass()){
            return false;
        }
        ReachCache c = (ReachCache)o;
        // Only the configuration is compared, not the cached records, so two caches over the same
        // paths and units are equal even when their contents differ.
        return path.equals(c.path)
                && layerId.equals(c.layerId)
                && subbasinFieldId.equals(c.subbasinFieldId)
                && elevationPath.equals(c.elevationPath)
                && units.equals(c.units)
                && statisticsField.equals(c.statisticsField)
                && streamBinPath.equals(c.streamBinPath)
                && systemOfUnits.equals(c.systemOfUnits);
    }

    @Override
    public int hashCode(){
        // Hashes the same eight configuration fields that equals compares.
        return Objects.hash(path, layerId, subbasinFieldId, elevationPath, units, statisticsField, streamBinPath, systemOfUnits);
    }

    public void addPropertyChangeListener(PropertyChangeListener l){
        changeSupport.addPropertyChangeListener(l);
    }
}
