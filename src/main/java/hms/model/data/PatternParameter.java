package hms.model.data;

import hms.model.met.snow.SnowPatternKind;

/**
 * The parameter whose values by date a parameter value pattern gives. The snow parameter tables
 * offer each pattern only for the snow parameter of its kind; a pattern of any other parameter
 * (a precipitation method's time to peak or duration, ...) is of no snow kind.
 */
public enum PatternParameter {
    WET_MELT_RATE("Wet Melt Rate", SnowPatternKind.WET_MELT_RATE),
    DRY_MELT_RATE("Dry Melt Rate", SnowPatternKind.DRY_MELT_RATE),
    GROUND_MELT("Ground Melt", SnowPatternKind.GROUND_MELT_PATTERN),
    OTHER("Other", SnowPatternKind.NONE);

    private final String displayString;
    private final SnowPatternKind kind;

    PatternParameter(String displayString, SnowPatternKind kind) {
        this.displayString = displayString;
        this.kind = kind;
    }

    public String getDisplayString() {
        return displayString;
    }

    public SnowPatternKind getKind() {
        return kind;
    }

    /** The parameter with the given display text (ignoring case), OTHER for any other text. */
    public static PatternParameter fromDisplayString(String text) {
        for (PatternParameter p : values()) {
            if (p.displayString.equalsIgnoreCase(text)) {
                return p;
            }
        }
        return OTHER;
    }
}
