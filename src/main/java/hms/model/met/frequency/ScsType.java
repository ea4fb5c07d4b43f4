package hms.model.met.frequency;

/**
 * The NRCS 24-hour rainfall distribution of an SCS storm. Each type has a hypothetical storm
 * pattern of the same name (StormPatternType); UNDEFINED has none.
 */
public enum ScsType {
    SCS_TYPE_I,
    SCS_TYPE_IA,
    SCS_TYPE_II,
    SCS_TYPE_III,
    UNDEFINED
}
