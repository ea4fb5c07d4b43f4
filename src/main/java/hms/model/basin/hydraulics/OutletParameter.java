package hms.model.basin.hydraulics;

/**
 * The per-opening parameters of an outlet structure; a change of one reaches OutletListener's
 * matching callback.
 */
public enum OutletParameter {
    OPENING_WIDTH,
    OPENING_HEIGHT,
    SILL_ELEVATION,
    ORIFICE_COEFFICIENT,
    WEIR_COEFFICIENT
}
