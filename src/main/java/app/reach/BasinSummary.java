package app.reach;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.measure.Unit;
import javax.measure.spi.SystemOfUnits;

import hms.subbasin.export.ReachStatisticsReader;
import hms.subbasin.export.ReachStatisticsWriter;

/**
 * The reach statistics of a basin. They are stored in the reach_statistics table of the features
 * database; load reads them back and, when asked, brings them in step with the reach2d layer
 * (statistics of reaches no longer there are dropped, missing ones are computed from the
 * elevation raster, and the result is saved).
 */
public class BasinSummary {

    /** Layer of reach lines in the features database. */
    static final String REACH_LAYER = "reach2d";
    /** Field holding each reach's name. */
    static final String REACH_NAME_FIELD = "name";

    private final String featuresPath;
    private final String basinPath;
    private final String basinFieldId;
    private final String elevationRasterPath;
    private final Unit elevationUnits;
    private final String flowDirectionRasterPath;
    private final SystemOfUnits targetUnits;
    /** The statistics last loaded or set; null until then. */
    private volatile List<Environment> reaches;

    BasinSummary(BasinSummaryBuilder builder) {
        featuresPath = builder.featuresPath;
        basinPath = builder.basinPath;
        basinFieldId = builder.basinFieldId;
        elevationRasterPath = builder.elevationRasterPath;
        elevationUnits = builder.elevationUnits;
        flowDirectionRasterPath = builder.flowDirectionRasterPath;
        targetUnits = builder.targetUnits;
    }

    public static BasinSummaryBuilder builder() {
        return new BasinSummaryBuilder();
    }

    /**
     * Reads the stored reach statistics. With recompute (Recompute in Reach Characteristics), every
     * reach is computed again from the elevation raster and the store is rewritten.
     */
    public List<Environment> load(boolean recompute) {
        return load(recompute, recompute);
    }

    /**
     * Reads the stored reach statistics. With synchronize, reaches missing from the store (all of
     * them with clear) are computed and those whose feature is gone are dropped, and the store is
     * rewritten.
     */
    private List<Environment> load(boolean synchronize, boolean clear) {
        List<Environment> reaches = new ArrayList<>(ReachStatisticsReader.builder()
                .setDatabasePath(featuresPath)
                .build()
                .read());
        if (!synchronize) {
            this.reaches = reaches;
            return reaches;
        }
        return this.reaches = ReachSynchronizer.builder()
                .setReaches(reaches)
                .setFeaturesPath(featuresPath)
                .setLayerId(REACH_LAYER)
                .setStatisticsId(REACH_NAME_FIELD)
                .setRasterPath(elevationRasterPath)
                .setUnits(elevationUnits)
                .setSystemOfUnits(targetUnits)
                .setClearFirst(clear)
                .build()
                .synchronize();
    }

    /** True once statistics have been loaded or set. */
    public boolean isLoaded() {
        return reaches != null;
    }

    /** The statistics last loaded or set; the first time, those of the store, synchronized. */
    public List<Environment> getReaches() {
        return new ArrayList<>(reaches == null ? load(true, false) : reaches);
    }

    public void setReaches(List<Environment> reaches) {
        this.reaches = new ArrayList<>(reaches);
    }

    /** Puts the statistics given in place of the held ones of the same names, keeping the others. */
    public void addReaches(List<Environment> added) {
        Map<String, Environment> byName = new LinkedHashMap<>();
        getReaches().forEach(reach -> byName.put(reach.getName(), reach));
        added.forEach(reach -> byName.put(reach.getName(), reach));
        reaches = new ArrayList<>(byName.values());
    }

    /** Rewrites the stored reach statistics with the ones held. */
    public void save() {
        ReachStatisticsWriter.builder()
                .setDatabasePath(featuresPath)
                .setReachStatistics(getReaches())
                .build()
                .write();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        BasinSummary that = (BasinSummary) o;
        return Objects.equals(featuresPath, that.featuresPath)
                && Objects.equals(basinPath, that.basinPath)
                && Objects.equals(basinFieldId, that.basinFieldId)
                && Objects.equals(elevationRasterPath, that.elevationRasterPath)
                && Objects.equals(elevationUnits, that.elevationUnits)
                && Objects.equals(flowDirectionRasterPath, that.flowDirectionRasterPath)
                && Objects.equals(targetUnits, that.targetUnits);
    }

    @Override
    public int hashCode() {
        return Objects.hash(featuresPath, basinPath, basinFieldId, elevationRasterPath,
                elevationUnits, flowDirectionRasterPath, targetUnits);
    }
}
