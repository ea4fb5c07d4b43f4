package hms.model.met.gage;

import hms.model.data.grid.DataItem;
import hms.model.met.MetDataset;
import hms.model.met.MetModel;
import hms.util.PropertyEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * A precipitation method whose values are interpolated from a set of gages (interpolated
 * precipitation): it owns a {@link GridSource} that holds the gage set, the run window it
 * interpolated for and the data items the method depends on. The gridded precipitation the gages
 * are interpolated into and the method's time settings are that source.
 */
public interface GageMethodSource {

    /** The method's gage source. */
    GridSource getGageSource();

    /** Whether the subbasins take the interpolated values at their places (not onto grids). */
    boolean isPointMode();

    /** The precipitation the gages are interpolated into: the gage source. */
    default GridSource getGriddedPrecip() {
        return getGageSource();
    }

    /** The time settings of the method (the run window the source interpolates over). */
    default GridSource getTimeSettings() {
        return getGageSource();
    }

    default void setGageSet(PrecipGageSet gageSet) {
        getGageSource().setGageSet(gageSet);
    }

    /** Makes the method depend on a data item (a gage or grid it reads). */
    default void attachDataItem(DataItem item) {
        getGageSource().attach(item);
    }

    /**
     * Takes the lines of the method's block that every method has (when it was last changed);
     * the gage set reads the rest.
     */
    default void applyProperties(List<PropertyEntry> properties) {
        for (PropertyEntry p : properties) {
            if (p.key.equalsIgnoreCase("LastModifiedDate") || p.key.equalsIgnoreCase("LastModifiedTime")) {
                p.used = true;
            }
        }
    }

    /** The gages of the model's gage set that the data holds with a valid position. */
    default int countForModel(MetModel model, List<MetDataset> subbasins) {
        return getGageSource().countGages();
    }

    /** What each dataset gives through the mapping (the source interpolation fills), in order. */
    default List<PrecipSource> collectFrom(List<MetDataset> entries, Function<MetDataset, PrecipSource> mapping) {
        List<PrecipSource> sources = new ArrayList<>();
        for (MetDataset entry : entries) {
            sources.add(mapping.apply(entry));
        }
        return sources;
    }

    /**
     * Whether the datasets are interpolated onto grids over their subbasins: only when every
     * dataset's place has a valid shape; otherwise each takes the values at its place.
     */
    static boolean isAllInstantaneous(List<MetDataset> entries) {
        for (MetDataset entry : entries) {
            if (entry.getLocation() == null || !entry.getLocation().hasValidShape()) {
                return false;
            }
        }
        return !entries.isEmpty();
    }
}
