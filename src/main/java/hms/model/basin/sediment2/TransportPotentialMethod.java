package hms.model.basin.sediment2;

/**
 * Sediment transport potential function of a basin's sediment model: the non-cohesive
 * functions, the sediment delivery ratio (SDR) and the Krone-Partheniades cohesive one. The name
 * written in project files is the one toString gives; fromString takes it back (UNSPECIFIED when
 * it does not match, the callers then try valueOf).
 */
public enum TransportPotentialMethod {
    NONE("None"),
    ACKERS_WHITE("Ackers-White"),
    ENGELUND_HANSEN("Engelund-Hansen"),
    LAURSEN_COPELAND("Laursen-Copeland"),
    MEYER_PETER_MUELLER("Meyer-Peter Muller"),
    SDR("SDR"),
    TOFFALETI("Toffaleti"),
    WILCOCK("Wilcock"),
    YANG("Yang"),
    KRONE_PARTHENAIDES("Krone and Partheniades"),
    UNSPECIFIED("Unspecified");

    private final String internalName;

    TransportPotentialMethod(String internalName) {
        this.internalName = internalName;
    }

    public String getLabel() {
        return internalName;
    }

    @Override
    public String toString() {
        return internalName;
    }

    public static TransportPotentialMethod fromString(String name) {
        for (TransportPotentialMethod method : values()) {
            if (method.internalName.equalsIgnoreCase(name)) {
                return method;
            }
        }
        return UNSPECIFIED;
    }
}
