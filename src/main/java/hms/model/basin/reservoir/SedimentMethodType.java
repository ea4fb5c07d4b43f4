package hms.model.basin.reservoir;

import hms.Messages;

/**
 * Sediment method of a reservoir: how the sediment that enters it is trapped or released. The
 * name written in basin files is the one toString gives; parse and fromString take it back (or
 * the constant name), ignoring case, and give UNSPECIFIED for anything else. 002 calls this type
 * reservoir.SedimentMethod, 001 sediment.TrapType.
 */
public enum SedimentMethodType {
    UNSPECIFIED("Unspecified", "SedimentMethodType_Unspecified"),
    ZERO("Zero", "SedimentMethodType_Zero"),
    PASS_THROUGH("Pass Through", "SedimentMethodType_PassThrough"),
    SPECIFIED_RELEASE("Specified Release", "SedimentMethodType_SpecifiedRelease"),
    BRUNE_VARIABLE_TRAP("Brune Variable Trap", "SedimentMethodType_BruneVariableTrap"),
    CHEN_VARIABLE_TRAP("Chen Variable Trap", "SedimentMethodType_ChenVariableTrap"),
    EFFICIENCY_TRAP("Efficiency Trap", "SedimentMethodType_EfficiencyTrap"),
    STEADY_STATE_VARIABLE_TRAP("Steady State Variable Trap", "SedimentMethodType_SteadyStateVariableTrap");

    private final String name;
    private final String displayKey;

    SedimentMethodType(String name, String displayKey) {
        this.name = name;
        this.displayKey = displayKey;
    }

    @Override
    public String toString() {
        return name;
    }

    public String getDisplayName() {
        return Messages.get(displayKey);
    }

    public String getLabel() {
        return getDisplayName();
    }

    public static SedimentMethodType parse(String text) {
        if (text != null) {
            String s = text.trim();
            for (SedimentMethodType type : values()) {
                if (type.name.equalsIgnoreCase(s) || type.name().equalsIgnoreCase(s)) {
                    return type;
                }
            }
        }
        return UNSPECIFIED;
    }

    public static SedimentMethodType fromString(String text) {
        return parse(text);
    }

    public static SedimentMethodType fromLabel(String label) {
        return fromDisplayName(label);
    }

    public static SedimentMethodType fromDisplayName(String displayName) {
        for (SedimentMethodType type : values()) {
            if (type.getDisplayName().equals(displayName)) {
                return type;
            }
        }
        return UNSPECIFIED;
    }
}
