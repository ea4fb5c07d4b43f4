package hms.model.met.temperature;

import hms.model.MethodCategory;
import hms.model.NamedElement;
import hms.util.DataTimeUtil;

/**
 * The parameters of the MetSim temperature method. The internal name is the key written in the
 * met file (a parameter's name is its key's text); fromName matches it with or without blanks,
 * ignoring case, and gives UNDEFINED otherwise.
 */
public enum TemperatureParameter implements NamedElement {
    TEMPORAL_DISAGGREGATION_METHOD("Temporal Disaggregation Method"),
    TIME_OF_MAX_DAILY_TEMPERATURE("Time of Max Daily Temperature"),
    UNDEFINED("Undefined");

    private final String internalName;

    TemperatureParameter(String internalName) {
        this.internalName = internalName;
    }

    @Override
    public String getInternalName() {
        return internalName;
    }

    @Override
    public int getIndex() {
        return ordinal();
    }

    /** The name shown: the internal name, after the category's name when prefixed. */
    @Override
    public String getDisplayName(boolean prefixed) {
        return (prefixed ? getCategory().getDisplayName() + " - " : "") + internalName;
    }

    @Override
    public MethodCategory getCategory() {
        return MethodCategory.AIR_TEMPERATURE;
    }

    @Override
    public String toString() {
        return internalName;
    }

    public static TemperatureParameter fromName(String text) {
        if (text != null) {
            String key = DataTimeUtil.removeBlanks(text.trim());
            for (TemperatureParameter p : values()) {
                if (DataTimeUtil.removeBlanks(p.internalName).equalsIgnoreCase(key)) {
                    return p;
                }
            }
        }
        return UNDEFINED;
    }
}
