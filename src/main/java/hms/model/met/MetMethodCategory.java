package hms.model.met;

/**
 * The category of a precipitation computation: from grids or a hypothetical storm.
 */
public enum MetMethodCategory {
    GRIDDED,
    HYPOTHETICAL
}
