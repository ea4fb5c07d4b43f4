package app.reach;

import hms.subbasin.export.StatsExporter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.measure.Unit;
import javax.measure.spi.SystemOfUnits;

import org.gdal.ogr.DataSource;
import org.gdal.ogr.Driver;
import org.gdal.ogr.Feature;
import org.gdal.ogr.Layer;
import org.gdal.ogr.ogr;

/**
 * Brings a list of records in line with the subbasin layer. It drops records for FIDs no longer
 * present, computes records for new FIDs, then exports the whole list.
 */
public class SubbasinAggregator {

    static {
        // Runs once when the class is initialised, before any GDAL call in this class.
        hms.NativeLoader.load();
    }

    private final List<SubbasinRecord> records;
    private final String featuresPath;
    private final String layerId;
    private final String subbasinFieldId;

    private final String elevationPath;
    private final Unit elevationUnits;

    private final String flowDirectionPath;

    private final String streamBinPath;

    private final SystemOfUnits targetUnits;

    private final boolean clearFirst;

    private final PropertyChangeSupport propertySupport;

    SubbasinAggregator(SubbasinAggregatorBuilder builder) {
        this.records = builder.records;
        this.featuresPath = builder.featuresPath;
        this.layerId = builder.layerId;
        this.subbasinFieldId = builder.subbasinFieldId;
        this.elevationPath = builder.elevationPath;
        this.elevationUnits = builder.elevationUnits;
        this.flowDirectionPath = builder.flowDirectionPath;
        this.streamBinPath = builder.streamBinPath;
        this.targetUnits = builder.targetUnits;
        this.clearFirst = builder.clearFirst;

        this.propertySupport = new PropertyChangeSupport(this);
    }

    /**
     * Get builder for instantiating a new aggregation operation.
     *
     * @return Builder with default options.
     */
    public static SubbasinAggregatorBuilder builder() {
        return new SubbasinAggregatorBuilder();
    }

    /**
     * Delete old subbasin record entries and calculate any missing
     * records using available data sources.
     *
     * @return Aggregated and updated records
     */
    public List refresh() {
        // Clears the caller's list in place. The list passed to the builder must be mutable.
        if (this.clearFirst) {
            this.records.clear();
        }

        // prepare set of valid IDs
        Driver driver = ogr.GetDriverByName("SQLITE");
        DataSource db = driver.Open(this.featuresPath);
        Layer features = db.GetLayer("subbasin2d");
        try {
        Set fids = new HashSet();

        Feature feature = features.GetNextFeature();
        while (feature != null) {
            fids.add(feature.GetFID());
            feature.delete();
            feature = features.GetNextFeature();
        }

        // remove entries not present in current subbasin list
        Set recordFids = (Set) this.records.stream()
                .map(SubbasinRecord::getFid)
                .collect(Collectors.toSet());

        // Drops records whose FID no longer exists in the layer.
        this.records.removeIf(new Predicate<SubbasinRecord>() {
            @Override
            public boolean test(SubbasinRecord r) {
                long id = r.getFid();
                return !fids.contains(id);
            }
        });

        // Layer FIDs {1,2,3} with record FIDs {2,4}: records keep {2}, recordFids becomes {2}, and
        // missing becomes {1,3}.
        recordFids.removeIf(new Predicate() {
            @Override
            public boolean test(Object id) {
                return !fids.contains(id);
            }
        });

        // identify missing IDs
        Set missing = new HashSet(fids);
        missing.removeAll(recordFids);

        // propagate entries for missing IDs
        if (!missing.isEmpty()) {
            final FeatureExtractor extractor = FeatureExtractor.builder()
                    .setFeaturesPath(this.featuresPath)
                    .setElevationPath(this.elevationPath)
                    .setElevationUnits(this.elevationUnits)
                    .setFlowDirectionPath(this.flowDirectionPath)
                    .setStreamBinPath(this.streamBinPath)
                    .setSubbasinLayerId(this.layerId)
                    .setSubbasinFieldId(this.subbasinFieldId)
                    .setSubbasinIds(missing)
                    .setTargetUnits(this.targetUnits)
                    .build();

            // Re-fires only progress events, passing the extractor's old and new values through
            // unchanged.
            PropertyChangeListener listener = new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent pe) {
                    if (pe.getPropertyName().equals("progress")) {
                        propertySupport.firePropertyChange(
                                "progress",
                                pe.getOldValue(),
                                pe.getNewValue()
                        );
                    }
                }
            };

            extractor.addPropertyChangeListener(listener);

            // calculate, save, and add to list all new records
            List newRecords = extractor.extract();

            // New records are appended after the surviving ones.
            this.records.addAll(newRecords);
        }

        } finally {
        //   close database
        driver.delete();

        db.delete();

        features.delete();
        }

        // Save the records to the feature database
        final StatsExporter exporter = StatsExporter.builder()
                .withDatabasePath(this.featuresPath)
                .withSubbasins(this.records)
                .build();
        // Exports the full list, not only the new records.
        exporter.export();

        // Fired once per refresh, after export.
        this.propertySupport.firePropertyChange(
                "complete",
                0,
                1
        );

        return this.records;
    }

    /**
     * Add a new observer to receive percent complete updates.
     * Note that the calculation process is done in a parallel
     * map phase, so the order of updates will not be strictly
     * increasing.
     *
     * @param listener Additional observer to receive updates
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        this.propertySupport.addPropertyChangeListener(listener);
    }
}
