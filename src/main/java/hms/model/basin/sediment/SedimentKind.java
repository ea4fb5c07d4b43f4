package hms.model.basin.sediment;

/**
 * Sediment transport potential function of a basin's sediment properties (non-cohesive
 * functions and the Krone-Partheniades cohesive one). NONE means no transport; UNSPECIFIED is
 * what a name lookup gives when nothing matches.
 */
public enum SedimentKind {
    NONE("None"),
    ACKERS_WHITE("Ackers-White"),
    ENGELUND_HANSEN("Engelund-Hansen"),
    LAURSEN_COPELAND("Laursen-Copeland"),
    MEYER_PETER_MUELLER("Meyer-Peter Muller"),
    TOFFALETI("Toffaleti"),
    YANG("Yang"),
    WILCOCK("Wilcock"),
    KRONE_PARTHENAIDES("Krone and Partheniades"),
    UNSPECIFIED("Unspecified");

    private final String internalName;

    SedimentKind(String internalName) {
        this.internalName = internalName;
    }

    public String getName() {
        return internalName;
    }

    public String getLabel() {
        return internalName;
    }

    @Override
    public String toString() {
        return internalName;
    }

    /** The kind whose name matches, ignoring case; else UNSPECIFIED (callers then try valueOf). */
    public static SedimentKind fromName(Object name) {
        if (name != null) {
            for (SedimentKind kind : values()) {
                if (kind.internalName.equalsIgnoreCase(name.toString())) {
                    return kind;
                }
            }
        }
        return UNSPECIFIED;
    }

    public static SedimentKind fromInternalName(String name) {
        return fromName(name);
    }

    public static SedimentKind fromLabel(Object label) {
        return fromName(label);
    }
}
