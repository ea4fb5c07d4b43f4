package hms.model.met.frequency;

/**
 * How a MetSim precipitation method spreads its storm over time. The internal name is what the
 * method writes ("Temporal Disaggregation Method") and what the choice lists show; fromName and
 * fromInternalString match it ignoring case and give UNDEFINED otherwise.
 */
public enum TemporalMethod {
    BOHN_2019("Bohn 2019"),
    UNDEFINED("Undefined");

    private final String internalName;

    TemporalMethod(String internalName) {
        this.internalName = internalName;
    }

    public String getName() {
        return internalName;
    }

    public String toInternalString() {
        return internalName;
    }

    public static TemporalMethod fromInternalString(String text) {
        for (TemporalMethod m : values()) {
            if (m.internalName.equalsIgnoreCase(text)) {
                return m;
            }
        }
        return UNDEFINED;
    }

    public static TemporalMethod fromName(String name) {
        return fromInternalString(name);
    }
}
