package hms.model.met.snow;

/**
 * The kinds of annual pattern a snow element can refer to.
 */
public enum SnowPatternKind {
    DRY_MELT_RATE,
    GROUND_MELT_PATTERN
}
