package hms;

/**
 * The kind of physical quantity a {@link ParamRange} holds, which decides how its value changes
 * between the metric (SI) system and the English system: english = si * factor + offset. The
 * quantities given without a dimension of their own (NON_DIMENSIONAL, OTHER_DIMENSION) keep their
 * number in both systems. A dimension can also stand for a whole parameter: then it is an
 * unbounded range in its usual units.
 */
public enum Dimension2 implements ParamRange.Kind {
    NON_DIMENSIONAL(1.0, 0.0, "", ""),
    /** Millimetres and inches (also their rates, MM/HR and IN/HR). */
    LENGTH_SHORT(1.0 / 25.4, 0.0, "MM", "IN"),
    /** Metres and feet. */
    LENGTH_MEDIUM(1.0 / 0.3048, 0.0, "M", "FT"),
    /** Kilometres and miles. */
    LENGTH_LONG(1.0 / 1.609344, 0.0, "KM", "MI"),
    /** Square metres and square feet. */
    AREA_SMALL(1.0 / 0.09290304, 0.0, "M2", "FT2"),
    /** Square kilometres and square miles. */
    AREA_LARGE(1.0 / 2.589988110336, 0.0, "KM2", "MI2"),
    /** Cubic metres and cubic feet (also their rates, M3/S and CFS). */
    VOLUME_SMALL(1.0 / 0.028316846592, 0.0, "M3", "FT3"),
    /** Thousands of cubic metres and acre-feet. */
    VOLUME_LARGE(1000.0 / 1233.48183754752, 0.0, "1000 M3", "AC-FT"),
    /** Cubic metres and cubic feet per second. */
    FLOW(1.0 / 0.028316846592, 0.0, "M3/S", "CFS"),
    /** Degrees Celsius and Fahrenheit. */
    TEMPERATURE(1.8, 32.0, "C", "F"),
    /** A difference of temperatures, in Celsius and Fahrenheit degrees. */
    TEMPERATURE_RANGE(1.8, 0.0, "DEG C", "DEG F"),
    /** Weight of a volume, kilograms per cubic metre and pounds per cubic foot. */
    UNIT_WEIGHT(0.062427960576144606, 0.0, "KG/M3", "LB/FT3"),
    /** A quantity whose units change in a way of its own (a converter does it, if any). */
    OTHER_DIMENSION(1.0, 0.0, "", "");

    private final double factor;
    private final double offset;
    private final String siUnits;
    private final String enUnits;

    Dimension2(double factor, double offset, String siUnits, String enUnits) {
        this.factor = factor;
        this.offset = offset;
        this.siUnits = siUnits;
        this.enUnits = enUnits;
    }

    /** The English value of a metric value. */
    public double toEnglish(double si) {
        return si * factor + offset;
    }

    /** The metric value of an English value. */
    public double toMetric(double english) {
        return (english - offset) / factor;
    }

    @Override
    public Dimension2 dimension() {
        return this;
    }

    @Override
    public String siUnits() {
        return siUnits;
    }

    @Override
    public String enUnits() {
        return enUnits;
    }
}
