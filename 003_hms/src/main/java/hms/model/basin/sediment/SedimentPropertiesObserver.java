/*
 * Listens for changes to a SedimentProperties2. The constructor registers with it, detach
 * unregisters, and the four change callbacks do nothing unless a subclass overrides them.
 */
package hms.model.basin.sediment;

import hms.ParamRange;

import java.util.logging.Logger;

public class SedimentPropertiesObserver {

    private static final Logger LOGGER = Logger.getLogger(SedimentPropertiesObserver.class.getName());
    protected SedimentProperties2 properties;

    public SedimentPropertiesObserver(SedimentProperties2 p) {
        this.properties = p;
        this.properties.addObserver(this);
    }

    /**
     * After detach the reference is null, so a second call does nothing.
     */
    public void detach() {
        if (properties != null) {
            properties.removeObserver(this);
        }
        properties = null;
    }

    public void onSpecificGravityChanged(ParamRange quantity) {

    }

    public void onUnitWeightSandGravelChanged(ParamRange quantity) {

    }

    public void onUnitWeightSiltChanged(ParamRange quantity) {

    }

    public void onUnitWeightClayChanged(ParamRange quantity) {

    }

}
