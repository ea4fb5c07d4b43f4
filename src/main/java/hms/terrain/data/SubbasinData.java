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
     * The named characteristic (or the one a field name with its unit after it names, as
     * {@link SubbasinRecord#getStatByName} answers it); null when the subbasin has none.
     */
    public Characteristic get(String name) {
        UnitValue value = record.getStatByName(name);
        return value == null ? null : new Characteristic(value);
    }
}
