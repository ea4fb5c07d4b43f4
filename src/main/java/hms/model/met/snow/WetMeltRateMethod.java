package hms.model.met.snow;

/**
 * How a temperature index snow element gets its wet melt rate. getDisplayString is the text the snow parameter tables show and store;
 * fromDisplayString gives back the method for such a text (ignoring case), UNDEFINED for
 * anything else.
 */
public enum WetMeltRateMethod {
    FIXED_VALUE("Fixed Value"),
    ANNUAL_PATTERN("Annual Pattern"),
    UNDEFINED("Undefined");

    private final String displayString;

    WetMeltRateMethod(String displayString) {
        this.displayString = displayString;
    }

    public String getDisplayString() {
        return displayString;
    }

    public static WetMeltRateMethod fromDisplayString(String text) {
        for (WetMeltRateMethod m : values()) {
            if (m.displayString.equalsIgnoreCase(text)) {
                return m;
            }
        }
        return UNDEFINED;
    }
}
