package hms.model.met.gage;

/**
 * A subbasin precipitation computation that gage interpolation fills (interpolated
 * precipitation): the interpolation controller hands the sources of its datasets to the grids it
 * prepares, and writes each source's values.
 */
public interface PrecipSource {
}
