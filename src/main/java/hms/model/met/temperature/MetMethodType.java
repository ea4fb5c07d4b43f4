package hms.model.met.temperature;

/**
 * The air temperature method of a met model.
 */
public enum MetMethodType implements TemperatureMode {
    METSIM_TEMPERATURE,
    GRID_TEMPERATURE,
    NO_TEMPERATURE
}
