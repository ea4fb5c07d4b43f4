package hms.model.met.temperature;

import hms.model.OptionValue;
import hms.util.DataTimeUtil;

/**
 * How the MetSim temperature method spreads the daily minimum and maximum over the day. The
 * internal name is what the method writes ("Temporal Disaggregation Method: Bohn 2013"); fromName
 * matches it with or without blanks, ignoring case, and gives UNDEFINED otherwise.
 */
public enum InterpolationMethod implements OptionValue {
    BOHN_2013("Bohn 2013"),
    UNDEFINED("Undefined");

    private final String internalName;

    InterpolationMethod(String internalName) {
        this.internalName = internalName;
    }

    public String getName() {
        return internalName;
    }

    @Override
    public String toString() {
        return internalName;
    }

    public static InterpolationMethod fromName(String text) {
        if (text != null) {
            String key = DataTimeUtil.removeBlanks(text.trim());
            for (InterpolationMethod m : values()) {
                if (DataTimeUtil.removeBlanks(m.internalName).equalsIgnoreCase(key)) {
                    return m;
                }
            }
        }
        return UNDEFINED;
    }
}
