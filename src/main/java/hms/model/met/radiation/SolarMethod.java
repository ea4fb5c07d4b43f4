package hms.model.met.radiation;

/**
 * How Sol computes the solar declination.
 */
public enum SolarMethod {
    /** delta = 0.4093 sin(2 pi J / 365 - 1.405), J the day of the year. */
    HANDBOOK_OF_HYDROLOGY
}
