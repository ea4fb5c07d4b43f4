package hms.terrain.data;

import app.reach.SubbasinRecord;
import app.reach.UnitValue;

/**
 * The characteristics computed for one subbasin from the terrain (its subbasin statistics record),
 * looked up by the statistic's name.
 */
public class SubbasinData {

    private final SubbasinRecord record;

    public SubbasinData(SubbasinRecord record) {
        this.record = record;
    }

    /**
     * The named characteristic, or the one whose name the given name begins with (a field shown by
     * its key names its characteristic's key with its unit's after it: "BasinReliefM"); null when
     * the subbasin has none.
     */
    public Characteristic get(String name) {
        UnitValue value = null;
        for (int end = name.length(); value == null && end > 0; end--) {
            value = record.getStatByName(name.substring(0, end));
        }
        return value == null ? null : new Characteristic(value);
    }
}
