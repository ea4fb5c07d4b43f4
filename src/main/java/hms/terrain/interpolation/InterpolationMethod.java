package hms.terrain.interpolation;

/**
 * How values are interpolated from gage points onto a grid. Stored in met files by name
 * (Interpolation Method). Not the temperature method's InterpolationMethod.
 */
public enum InterpolationMethod {
    NEAREST_NEIGHBOR
}
