package hms.model.basin.hydraulics;

/** The kind of gate chosen for a spillway's gate position: none, or one of the gate types. */
public enum GateMethod {
    NONE(null),
    SLUICE(GateType.SLUICE),
    TAINTER(GateType.TAINTER);

    private final GateType type;

    GateMethod(GateType type) {
        this.type = type;
    }

    /** The gate type of the method; null for NONE. */
    public GateType getGateType() {
        return type;
    }

    @Override
    public String toString() {
        return type == null ? "None" : type.toString();
    }

    /** The method shown as text (or named by its constant), ignoring case; NONE for any other. */
    public static GateMethod of(String text) {
        for (GateMethod method : values()) {
            if (method.toString().equalsIgnoreCase(text) || method.name().equalsIgnoreCase(text)) {
                return method;
            }
        }
        return NONE;
    }

    public static GateMethod of(GateType type) {
        for (GateMethod method : values()) {
            if (method.type == type) {
                return method;
            }
        }
        return NONE;
    }
}
