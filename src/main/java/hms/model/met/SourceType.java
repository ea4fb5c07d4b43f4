package hms.model.met;

/**
 * Where a subbasin's precipitation computation takes its depth from. Only the deprecated SCS
 * storm names one (its SCS depth).
 */
public enum SourceType {
    SCS_DEPTH
}
