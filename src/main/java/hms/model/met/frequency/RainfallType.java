package hms.model.met.frequency;

/**
 * The depth-area reduction method of a hypothetical or frequency storm, as read from the
 * "Depth-AreaReductionMethod" property. fromName and fromString match the internal name or the
 * constant name, ignoring case, and give UNDEFINED for anything else.
 */
public enum RainfallType {
    NONE("None"),
    TP_40_TP_49("TP40/TP49"),
    USER_SPECIFIED("User Specified"),
    UNDEFINED("Undefined");

    private final String internalName;

    RainfallType(String internalName) {
        this.internalName = internalName;
    }

    @Override
    public String toString() {
        return internalName;
    }

    public static RainfallType fromName(String name) {
        if (name != null) {
            String s = name.trim();
            for (RainfallType t : values()) {
                if (t.internalName.equalsIgnoreCase(s) || t.name().equalsIgnoreCase(s)) {
                    return t;
                }
            }
        }
        return UNDEFINED;
    }

    public static RainfallType fromString(String name) {
        return fromName(name);
    }
}
