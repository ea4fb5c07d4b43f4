package hms.model.met.wind;

/**
 * The wind speed method of a met model.
 */
public enum WindMethod {
    GAGE_WIND,
    GRIDDED_WIND,
    INTERPOLATED_WIND,
    NO_WIND
}
