/*
 * Base for dependents of the radiation method that react to its parameter changes. Every hook is
 * empty, so a subclass overrides only the ones it needs; the method calls them when transmittance,
 * exponent or grid name change and when monthly ranges are reassigned.
 */
package hms.model.met.radiation.bristowcampbell;

import hms.ParamRange;

/**
 * Receives changes of the Bristow-Campbell radiation parameters.
 */
public class ParameterListener extends RadiationComponent {

    /**
     * Constructor.
     *
     * @param o owning radiation method.
     */
    public ParameterListener(final BristowCampbellRadiation o) {
        super(o);
    }

    /**
     * Notification that the TRANSMITTANCE value has changed.
     *
     * @param val New value.
     */
    public void onTransmittanceChanged(final ParamRange val) {
    }
    
    /**
     * Notification that the TEMP_EXPONENT value has changed.
     *
     * @param val New value.
     */
    public void onTempExponentChanged(final ParamRange val) {
    }

    /**
     * Notification that the grid name has changed.
     *
     * @param val New value.
     */
    public void onGridNameChanged(final String val) {
    }

    /**
     * Notification that the grid has changed.
     */
    public void onInvalidated() {
    }

}
