package hms.model.met;

import hms.model.met.frequency.PrecipMethod;

/**
 * A met method: a way one met component (precipitation, temperature, dew point, wind ...) is
 * computed. The method objects of a met model (MetSimPrecipMethod, GriddedPrecipitation, a grid
 * wind or dew point method) are met methods, and so are the method choices themselves
 * (PrecipMethod.HMR_52 ...), which a computation names as the method it belongs to.
 */
public interface MetMethod {

    /** The HMR 52 storm method, which HMR 52 computations give as their met method. */
    MetMethod HMR_52 = PrecipMethod.HMR_52;
}
