package hms.model.met.snow;

/**
 * How a temperature index snow element gets its dry (cold) melt rate. getDisplayString is the text the snow parameter tables show and store;
 * fromDisplayString gives back the method for such a text (ignoring case), UNDEFINED for
 * anything else.
 */
public enum DryMeltRateMethod {
    ATI_FUNCTION("ATI Function"),
    ANNUAL_PATTERN("Annual Pattern"),
    FIXED_VALUE("Fixed Value"),
    UNDEFINED("Undefined");

    private final String displayString;

    DryMeltRateMethod(String displayString) {
        this.displayString = displayString;
    }

    public String getDisplayString() {
        return displayString;
    }

    public static DryMeltRateMethod fromDisplayString(String text) {
        for (DryMeltRateMethod m : values()) {
            if (m.displayString.equalsIgnoreCase(text)) {
                return m;
            }
        }
        return UNDEFINED;
    }
}
