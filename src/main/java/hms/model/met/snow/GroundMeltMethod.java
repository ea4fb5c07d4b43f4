package hms.model.met.snow;

/**
 * How a temperature index snow element gets its ground melt. getDisplayString is the text the snow parameter tables show and store;
 * fromDisplayString gives back the method for such a text (ignoring case), UNDEFINED for
 * anything else.
 */
public enum GroundMeltMethod {
    FIXED_VALUE("Fixed Value"),
    ANNUAL_PATTERN("Annual Pattern"),
    UNDEFINED("Undefined");

    private final String displayString;

    GroundMeltMethod(String displayString) {
        this.displayString = displayString;
    }

    public String getDisplayString() {
        return displayString;
    }

    public static GroundMeltMethod fromDisplayString(String text) {
        for (GroundMeltMethod m : values()) {
            if (m.displayString.equalsIgnoreCase(text)) {
                return m;
            }
        }
        return UNDEFINED;
    }
}
