package hms.model.basin.sediment;

/**
 * Equation for the fall velocity of a single sediment particle in still clear water. The name
 * written in project files ("Fall Velocity Method: Rubey") is the one toString gives.
 */
public enum FallVelocityMethod {
    RUBEY("Rubey"),
    VAN_RIJN("Van Rijn"),
    UNSPECIFIED("Unspecified");

    private final String internalName;

    FallVelocityMethod(String internalName) {
        this.internalName = internalName;
    }

    public String getLabel() {
        return internalName;
    }

    public String getDisplayName() {
        return internalName;
    }

    @Override
    public String toString() {
        return internalName;
    }

    /** The method whose name or constant name matches, ignoring case; else UNSPECIFIED. */
    public static FallVelocityMethod fromName(String name) {
        for (FallVelocityMethod method : values()) {
            if (method.internalName.equalsIgnoreCase(name) || method.name().equalsIgnoreCase(name)) {
                return method;
            }
        }
        return UNSPECIFIED;
    }

    public static FallVelocityMethod fromString(String name) {
        return fromName(name);
    }

    public static FallVelocityMethod fromInternalName(String name) {
        return fromName(name);
    }

    public static FallVelocityMethod fromLabel(Object label) {
        return label == null ? UNSPECIFIED : fromName(label.toString());
    }
}
