package hms.terrain.interpolation;

/**
 * How values interpolated from gages are adjusted: not at all, by a lapse rate with elevation, or
 * by a bias grid. Stored in met files by name (Adjustment Method).
 */
public enum AdjustmentMethod {
    NONE,
    LAPSE,
    BIAS
}
