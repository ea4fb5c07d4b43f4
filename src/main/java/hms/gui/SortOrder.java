package hms.gui;

/**
 * The order of the elements of a basin table: hydrologic (upstream to downstream, the network's
 * compute order) or alphabetic by name.
 */
public enum SortOrder {
    HYDROLOGIC,
    ALPHABETIC
}
