package hms.model.met.frequency;

/**
 * Where a MetSim precipitation method takes its storm duration and time to peak from: fixed
 * values, annual patterns, or grids. getName is the text written with the method ("Storm
 * Characteristic Method") and getLabel the text the choice list shows; fromName and fromLabel
 * match them ignoring case and give UNDEFINED otherwise.
 */
public enum StormCharacteristic {
    FIXED_VALUE("Fixed Value"),
    ANNUAL_PATTERN("Annual Pattern"),
    GRID("Grid"),
    UNDEFINED("Undefined");

    private final String name;

    StormCharacteristic(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return name;
    }

    public static StormCharacteristic fromName(String text) {
        for (StormCharacteristic c : values()) {
            if (c.name.equalsIgnoreCase(text)) {
                return c;
            }
        }
        return UNDEFINED;
    }

    public static StormCharacteristic fromLabel(String label) {
        return fromName(label);
    }
}
