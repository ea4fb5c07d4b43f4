package hms;

import hec.heclib.util.HecDouble;

/**
 * A parameter that converts its own values between the unit systems (registered with
 * {@link ParamRange#setUnitConverter}, or given as the range's parameter). Each direction has
 * three names; an implementation gives one of them, the others fall to it, and one that gives
 * none leaves the number as it is.
 */
public interface UnitConvertible {

    /** The value of the range, given in the metric system, in English units. */
    default HecDouble toEnglish(ParamRange value) {
        return toDisplayUnits(value);
    }

    /** The value of the range, given in the English system, in metric units. */
    default HecDouble toMetric(ParamRange value) {
        return toBaseUnits(value);
    }

    default HecDouble toDisplayUnits(ParamRange value) {
        return toEnglishValue(value);
    }

    default HecDouble toBaseUnits(ParamRange value) {
        return toMetricValue(value);
    }

    default HecDouble toEnglishValue(ParamRange value) {
        return new HecDouble(value.getValue());
    }

    default HecDouble toMetricValue(ParamRange value) {
        return new HecDouble(value.getValue());
    }
}
