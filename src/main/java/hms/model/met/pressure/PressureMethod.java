package hms.model.met.pressure;

/**
 * The atmospheric pressure method of a met model.
 */
public enum PressureMethod {
    ELEVATION_PRESSURE,
    NO_PRESSURE
}
