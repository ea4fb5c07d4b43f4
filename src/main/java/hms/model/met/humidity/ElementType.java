package hms.model.met.humidity;

/**
 * The kind of a humidity method or element (not the element kind hms.model.element.ElementType):
 * relative humidity from gages or a grid, or dew point from a grid.
 */
public enum ElementType {
    GAGE_HUMIDITY,
    GRID_HUMIDITY,
    GRID_DEW_POINT
}
