package hms.model.met;

import hms.model.met.et.EtParameters;
import hms.model.met.evapotranspiration.EvapotranspirationMethod;
import hms.model.met.frequency.PrecipMethod;
import hms.model.met.precipitation.PrecipitationParameters;
import hms.model.met.radiation.clearsky.ClearSkyParameters;
import hms.model.met.radiation.solar.SolarParameters;
import hms.model.met.temperature.TemperatureMode;
import hms.model.met.vapor.VaporParameters;

/**
 * A listener on one met model that is told of the changes to the model's methods and their
 * parameters (MetModel tells them as they are set); subclasses override the events they care
 * about. It registers with the model when made and close detaches it.
 */
public class MetAdapter extends MetListener {
    private final MetModel met;

    public MetAdapter(MetModel met) {
        super(met);
        this.met = met;
    }

    /** The met model listened to. */
    public MetModel getElement() {
        return met;
    }

    /** The name of the met model listened to. */
    public String getMetName() {
        return met.getName();
    }

    /** Detaches this listener from its model. */
    public void close() {
        release();
    }

    /** A met store of the model changed. */
    public void parameterChanged(MetStore store) {
    }

    /** A property of the model changed from the old value to the new. */
    public void propertyChanged(String oldValue, String newValue) {
    }

    /** The direction of a met store of the model changed. */
    public void directionChanged(MetStore store) {
    }

    public void clearSkyChanged(ClearSkyParameters model) {
    }

    /** The short-wave radiation method changed (its method object, or null for none). */
    public void solarChanged(SolarParameters model) {
    }

    /** The precipitation method changed. */
    public void averageMethodChanged(PrecipMethod method) {
    }

    /** The dew point (vapor) method changed (its method object, or null for none). */
    public void vaporChanged(VaporParameters model) {
    }

    /** The air temperature method changed. */
    public void temperatureChanged(TemperatureMode model) {
    }

    /** The precipitation method object changed (null for none). */
    public void precipitationChanged(PrecipitationParameters model) {
    }

    /** The evapotranspiration method object changed. */
    public void evapotranspirationParametersChanged(EtParameters model) {
    }

    /** The evapotranspiration method changed. */
    public void evapotranspirationMethodChanged(EvapotranspirationMethod method) {
    }

    /** The model's description changed. */
    public void descriptionChanged(String description) {
    }
}
