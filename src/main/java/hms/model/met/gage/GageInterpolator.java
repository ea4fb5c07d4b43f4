package hms.model.met.gage;

import hms.model.data.GageType;
import hms.model.met.MetModel;
import hms.model.met.MetRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * A met method whose values are interpolated from a set of gages (interpolated wind speed): it
 * owns a {@link GageController} that holds the gage set and fills the elements of its records.
 */
public interface GageInterpolator {

    GageController getInterpolator();

    /** The kind of gage the method interpolates from. */
    GageType getValueType();

    default void setGageSet(PrecipGageSet gageSet) {
        getInterpolator().setGageSet(gageSet);
    }

    default PrecipGageSet getGageSet() {
        return getInterpolator().getGageSet();
    }

    /**
     * Whether the records are interpolated onto grids over their subbasins: only when every
     * record's place has a valid shape; otherwise each record's element is filled at its place.
     */
    static boolean isInterpolated(List<? extends MetRecord> records) {
        for (MetRecord record : records) {
            if (record.getLocation() == null || !record.getLocation().hasValidShape()) {
                return false;
            }
        }
        return !records.isEmpty();
    }

    /**
     * The errors of the gage set for the records: one when there is no gage set, else one per
     * gage of the set that is missing from the data or has no valid position.
     */
    default int countModelErrors(MetModel model, List<? extends MetRecord> records) {
        PrecipGageSet gageSet = getGageSet();
        if (gageSet == null) {
            return 1;
        }
        return gageSet.getGages().size() - gageSet.getGageData().size();
    }

    /** What each record gives through the mapping (the element interpolation fills), in order. */
    default <T> List<T> collectInterpolations(List<? extends MetRecord> records, Function<MetRecord, T> mapping) {
        List<T> result = new ArrayList<>();
        for (MetRecord record : records) {
            result.add(mapping.apply(record));
        }
        return result;
    }
}
