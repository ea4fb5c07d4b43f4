package hms.model.met;

import hms.model.Locatable;
import hms.model.TimeStep;

/**
 * The humidity source of a met model (gage relative humidity, gridded dew point): the method's own
 * value at a place and step, and the relative humidity (a fraction) there, singly or for many
 * places at once.
 */
public interface MetSource {

    double getValue(Locatable location, TimeStep step);

    double[] getValues(Locatable[] locations, TimeStep step);

    double getRelativeHumidity(Locatable location, TimeStep step);

    double[] getRelativeHumidities(Locatable[] locations, TimeStep step);
}
