package hms.terrain;

import hms.model.basin.identifiers.Identifier;

import java.util.List;
import java.util.Map;

/**
 * The terrain shading of a basin's elements over the days of a SolarDay: for each day, numbered
 * from 1 (the solar day's first day), the shading value of each element by its identifier.
 */
public class ShadingTable {

    private final List<Map<Identifier, Double>> days;

    /** The values by element, one map per day, the solar day's first day first. */
    public ShadingTable(List<Map<Identifier, Double>> days) {
        this.days = days;
    }

    /** The values of the day numbered from 1. */
    public Day getDay(int day) {
        return new Day(days.get(day - 1));
    }

    /** The shading values of one day by element. */
    public static final class Day {

        private final Map<Identifier, Double> values;

        Day(Map<Identifier, Double> values) {
            this.values = values;
        }

        /** The element's value; NaN when the table holds none for it. */
        public double getValue(Identifier id) {
            Double value = values.get(id);
            return value == null ? Double.NaN : value;
        }
    }
}
