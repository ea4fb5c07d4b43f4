package hms.gui.sediment;

/**
 * Which reaches a sediment table covers: the ones named when it was opened, or every reach of
 * the basin that uses the table's sediment method.
 */
public enum SelectionMode {
    INITIAL_SELECTION,
    ALL_ELEMENTS
}
