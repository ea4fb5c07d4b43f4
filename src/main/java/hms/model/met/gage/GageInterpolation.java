package hms.model.met.gage;

/**
 * An element whose values gage interpolation fills (interpolated wind speed): the interpolation
 * controller collects the elements of its records under this type and writes their values.
 */
public interface GageInterpolation {
}
