package hms.model.met.frequency;

import hms.Messages;
import hms.model.MethodCategory;
import hms.model.NamedElement;
import hms.util.DataTimeUtil;

/**
 * The parameters of the MetSim precipitation method. The internal name is the key written in the
 * met file ("Storm Duration: 240"); fromName matches it with or without blanks, ignoring case,
 * and gives UNDEFINED otherwise.
 */
public enum ParameterKind implements NamedElement {
    PRECIPITATION_GRID("Precip Grid Name", "MetSimPrecip_PrecipGrid", 0),
    STORM_TIME_TO_PEAK("Storm Time to Peak", "MetSimPrecip_StormTimeToPeak", 1),
    STORM_DURATION("Storm Duration", "MetSimPrecip_StormDuration", 2),
    STORM_TIME_TO_PEAK_PATTERN("Storm Time to Peak Pattern Name", "MetSimPrecip_StormTimeToPeakPattern", 3),
    STORM_DURATION_PATTERN("Storm Duration Pattern Name", "MetSimPrecip_StormDurationPattern", 4),
    STORM_TIME_TO_PEAK_GRID("Storm Time to Peak Grid Name", "MetSimPrecip_StormTimeToPeakGrid", 5),
    STORM_DURATION_GRID("Storm Duration Grid Name", "MetSimPrecip_StormDurationGrid", 6),
    UNDEFINED("Undefined", "UndefinedParameterKey", -1);

    private final String internalName;
    private final String displayKey;
    private final int index;

    ParameterKind(String internalName, String displayKey, int index) {
        this.internalName = internalName;
        this.displayKey = displayKey;
        this.index = index;
    }

    @Override
    public String getInternalName() {
        return internalName;
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public String getDisplayName(boolean isPadded) {
        String prefix = isPadded ? Messages.getString("PrecipMethod_METSIM_PRECIP") + " - " : "";
        return prefix + Messages.getString(displayKey);
    }

    @Override
    public MethodCategory getCategory() {
        return MethodCategory.PRECIP;
    }

    /** The kind whose internal name, with or without blanks, matches the text ignoring case. */
    public static ParameterKind fromName(String text) {
        if (text != null) {
            String key = DataTimeUtil.removeBlanks(text.trim());
            for (ParameterKind kind : values()) {
                if (kind.internalName.equalsIgnoreCase(text.trim())
                        || DataTimeUtil.removeBlanks(kind.internalName).equalsIgnoreCase(key)) {
                    return kind;
                }
            }
        }
        return UNDEFINED;
    }
}
