package hms.model.met.wind;

/**
 * The kind of a wind speed method or element: from gages, from a grid, or interpolated.
 */
public enum WindType {
    GAGE_WIND,
    GRID_WIND,
    INTERPOLATED_WIND
}
