package hms.model.met;

import hms.model.TimeStep;

/**
 * The air temperature (degrees C) a met record sees: the average over the record's place at a
 * step, from the met model's temperature method.
 */
public interface TemperatureSource {

    double getAverage(TimeStep step);
}
