package hms.model.met.hypothetical;

import hms.Messages;

/**
 * Where a variable-depth hypothetical storm takes its spatial pattern from: a pattern grid or the
 * precipitation-frequency grid. UNKNOWN is stored when no pattern applies and is not offered.
 */
public enum SpatialPattern {
    PATTERN_GRID("Hypothetical_SpatialPattern_PatternGrid"),
    PRECIP_FREQUENCY_GRID("Hypothetical_SpatialPattern_PrecipFrequencyGrid"),
    UNKNOWN("Hypothetical_SpatialPattern_Unknown");

    private final String key;

    SpatialPattern(String key) {
        this.key = key;
    }

    /** The text shown for this pattern (its message, or the key while the bundle has none). */
    public String displayName() {
        return Messages.getString(key);
    }

    /** The pattern shown with the given text, ignoring case; UNKNOWN for any other text. */
    public static SpatialPattern fromDisplayName(String text) {
        for (SpatialPattern p : values()) {
            if (p.displayName().equalsIgnoreCase(text)) {
                return p;
            }
        }
        return UNKNOWN;
    }
}
