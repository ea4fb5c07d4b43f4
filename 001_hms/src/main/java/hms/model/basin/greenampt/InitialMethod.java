/*
 * Pairs the two ways of entering Green and Ampt initial conditions with display strings and
 * converts between these constants and InitialVariable. Display strings are fetched from Messages
 * once, when the enum class is initialized. Parsing is case-insensitive and defaults to CONTENT,
 * and the conversion to InitialVariable maps everything that is not a moisture deficit to content.
 */
package hms.model.basin.greenampt;

import hms.Messages;

/**
 * Indicates what variable is being used for initial conditions of Green and Ampt.
 */
public enum InitialMethod {
    /**
     * These Messages.get calls run during enum class initialization, so the stored text does not
     * change if the message bundle changes later.
     */
    CONTENT(Messages.get("LAM_InitialMethod_Content")),
    DEFICIT(Messages.get("LAM_InitialMethod_Deficit"));

    private final String displayString;

    InitialMethod(String displayString) {
        this.displayString = displayString;
    }

    /**
     * Gets the display string this enum represents.
     * @return the display string this enum represents
     */
    public String getDisplayString() {
        return displayString;
    }

    /**
     * Gets the initial method enum value represented by the given string, defaulting to content if not recognized.
     * @param displayString the display string to parse
     * @return the initial method enum value represented by the given string
     */
    public static InitialMethod fromDisplayString(String displayString) {
        // Case-insensitive scan in declaration order; a null or unrecognized string matches
        // nothing and the loop falls through to CONTENT.
        for (InitialMethod method: values()) {
            if(method.getDisplayString().equalsIgnoreCase(displayString)) {
                return method;
            }
        }
        return CONTENT;
    }

    /**
     * Gets the InitialMethod that corresponds to the given {@link InitialVariable}.
     * @param variable the Initial Variable to translate to InitialMethod
     * @return the InitialMethod that corresponds to the given {@link InitialVariable}
     */
    public static InitialMethod fromVariable(InitialVariable variable) {
        // Anything other than MOISTURE_DEFICIT, including UNSPECIFIED_VARIABLE, becomes CONTENT; a
        // null variable throws NullPointerException.
        return variable.equals(InitialVariable.MOISTURE_DEFICIT) ? DEFICIT: CONTENT;
    }

    /**
     * Gets the Initial Variable represented by this enum value.
     * @return the Initial Variable represented by this enum value
     */
    public InitialVariable toVariable() {
        // The round trip is lossy: UNSPECIFIED_VARIABLE goes to CONTENT here and comes back as
        // WATER_CONTENT.
        return this.equals(DEFICIT) ? InitialVariable.MOISTURE_DEFICIT: InitialVariable.WATER_CONTENT;
    }
}
