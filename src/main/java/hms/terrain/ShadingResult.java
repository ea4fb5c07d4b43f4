package hms.terrain;

import hms.model.basin.identifiers.Identifier;

import java.util.List;
import java.util.Map;

/**
 * The terrain shading of a ShadingDay hour by hour: for each hour, numbered from 1 (the day's start
 * hour), the shading value of each grid cell by its identifier.
 */
public class ShadingResult {

    private final List<Map<Identifier, Double>> hours;

    /** The values by cell, one map per hour, the day's start hour first. */
    public ShadingResult(List<Map<Identifier, Double>> hours) {
        this.hours = hours;
    }

    /** The values of the hour numbered from 1. */
    public Hour getHour(int hour) {
        return new Hour(hours.get(hour - 1));
    }

    /** The shading values of one hour by cell. */
    public static final class Hour {

        private final Map<Identifier, Double> values;

        Hour(Map<Identifier, Double> values) {
            this.values = values;
        }

        /** The cell's value; NaN when the result holds none for it. */
        public double getValue(Identifier id) {
            Double value = values.get(id);
            return value == null ? Double.NaN : value;
        }
    }
}
