package hms.model.basin.sediment;

/**
 * How the clear-water fall velocity is reduced for the sediment concentration around the
 * particle (hindered settling): not at all, by the Richardson-Zaki exponent, or by Kumbhakar's
 * factor. The name written in project files is the one toString gives.
 */
public enum ClearWaterMethod {
    CLEAR_WATER("Clear Water"),
    RICHARDSON_ZAKI("Richardson-Zaki"),
    KUMBHAKAR("Kumbhakar");

    private final String internalName;

    ClearWaterMethod(String internalName) {
        this.internalName = internalName;
    }

    public String getName() {
        return internalName;
    }

    public String getDisplayName() {
        return internalName;
    }

    public String getLabel() {
        return internalName;
    }

    @Override
    public String toString() {
        return internalName;
    }

    /** The method whose name or constant name matches, ignoring case; else CLEAR_WATER. */
    public static ClearWaterMethod fromName(String name) {
        for (ClearWaterMethod method : values()) {
            if (method.internalName.equalsIgnoreCase(name) || method.name().equalsIgnoreCase(name)) {
                return method;
            }
        }
        return CLEAR_WATER;
    }

    public static ClearWaterMethod fromString(String name) {
        return fromName(name);
    }
}
