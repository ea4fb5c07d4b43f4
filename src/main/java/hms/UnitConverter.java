package hms;

import hec.heclib.util.HecDouble;

/**
 * Converts a quantity's value between the unit systems where its {@link Dimension2} alone does
 * not (registered with {@link ParamRange#addObserver}, or a parameter that converts its own
 * units). Each direction has two names; a converter gives one of them, the other falls to it, and
 * a converter that gives neither leaves the number as it is.
 */
public interface UnitConverter {

    /** The value of the quantity, given in the metric system, in English units. */
    default HecDouble convertToEnglish(ParamRange quantity) {
        return convertToDisplayUnits(quantity);
    }

    /** The value of the quantity, given in the English system, in metric units. */
    default HecDouble convertToMetric(ParamRange quantity) {
        return convertToStorageUnits(quantity);
    }

    default HecDouble convertToDisplayUnits(ParamRange quantity) {
        return new HecDouble(quantity.getValue());
    }

    default HecDouble convertToStorageUnits(ParamRange quantity) {
        return new HecDouble(quantity.getValue());
    }
}
