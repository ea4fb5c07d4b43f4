package hms.model.met.temperature;

/**
 * The air temperature method of a met model as its listeners (MetAdapter.temperatureChanged) and
 * the project parameters name it; the model's methods are the constants of MetMethodType.
 */
public interface TemperatureMode {

    /** No air temperature method. */
    TemperatureMode NO_TEMPERATURE = MetMethodType.NO_TEMPERATURE;
}
