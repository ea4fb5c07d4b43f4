package hms.map.color;

/**
 * How a color scale places its breakpoints: fixed values (ABSOLUTE), or spread over the minimum
 * and maximum the animation settings give (RELATIVE).
 */
public enum ColorManagerType {
    ABSOLUTE,
    RELATIVE
}
