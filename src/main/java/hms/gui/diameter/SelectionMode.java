package hms.gui.diameter;

/**
 * Which subbasins a basin-wide erosion table covers: the ones selected when it was opened, or
 * every subbasin of the basin that uses the table's method.
 */
public enum SelectionMode {
    INITIAL_SELECTION,
    ALL_ELEMENTS
}
