package hms.model.met.snow;

/**
 * The kinds of annual pattern a snow element can refer to.
 */
public enum SnowPatternKind {
    WET_MELT_RATE,
    DRY_MELT_RATE,
    GROUND_MELT_PATTERN,
    /** a pattern of a parameter other than a snow one */
    NONE
}
