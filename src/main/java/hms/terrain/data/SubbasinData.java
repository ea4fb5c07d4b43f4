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

    /** The named characteristic; null when the subbasin has none of that name. */
    public Characteristic get(String name) {
        UnitValue value = record.getStatByName(name);
        return value == null ? null : new Characteristic(value);
    }
}
