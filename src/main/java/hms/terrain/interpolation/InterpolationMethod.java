package hms.terrain.interpolation;

/**
 * How values are interpolated from gage points onto a grid. Stored in met files by name
 * (Interpolation Method). Not the temperature method's InterpolationMethod.
 */
public enum InterpolationMethod {
    NEAREST_NEIGHBOR,
    /** The nearest gage in each quadrant around the place, weighted by 1 / d^2. */
    INVERSE_DISTANCE
}
