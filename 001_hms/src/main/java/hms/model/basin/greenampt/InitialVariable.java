/*
 * Names how Green and Ampt initial conditions are specified, giving each constant a readable
 * internal name that toString returns and fromName parses. Lookup ignores case and returns
 * UNSPECIFIED_VARIABLE for unknown or null names rather than throwing.
 */
package hms.model.basin.greenampt;

/**
 * This enum defines how the initial conditions are specified when using
 * the Green and Ampt Loss method.
 *
 * A loss method uses one of two initial conditions variables:
 * <dl>
 * <dt>Moisture Deficit:</dt>
 * <dd>The initial condition is given as a moisture deficit.</dd>
 * <dt>Water Content:</dt>
 * <dd>The initial condition is given as initial and saturated water
 * content.</dd>
 * </dl>
 *
 * @see GreenAmptLoss
 */
public enum InitialVariable {
    /**
     * The initial condition is given as a moisture deficit.
     */
    MOISTURE_DEFICIT("Initial Deficit", "GAMoistureDeficitKey"), // 0
    /**
     * The initial condition is given as initial and saturated water content.
     */
    WATER_CONTENT("Initial Content", "GAInitialContentKey"), // 1
    /**
     * Fallback returned by fromName; its own internal name "Unspecified" also resolves to it.
     */
    UNSPECIFIED_VARIABLE("Unspecified", ""); // 2

    private String _internalName = null;
    private String _displayStringKey = null;

    /*
     * Private Constructor
     */
    private InitialVariable(String value, String key) {
        _internalName = value;
        _displayStringKey = key;
    }

    /**
     * Returns the internal name of the Initial Variable
     * @return String internal name of the method
     */
    @Override
    public String toString() {
        // Returns the readable name such as "Initial Deficit", not the constant name, so
        // valueOf(toString()) would fail; use name() for that.
        return _internalName;
    }

    /**
     * Gets the initial variable by the internal name of the variable
     * @param name the internal name of the initial variable to get
     * @return InitialVariable the initial variable that matches the input
     */
    public static InitialVariable fromName(String name) {
        // Example: "initial content" matches WATER_CONTENT, while "WATER_CONTENT" matches no
        // internal name and yields UNSPECIFIED_VARIABLE.
        for (InitialVariable test : values()) {
            if (test.toString().equalsIgnoreCase(name)) return test;
        }
        return UNSPECIFIED_VARIABLE;
    }
}
