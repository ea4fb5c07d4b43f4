/*
 * Offers empty rate and gage change callbacks that InfiltrationLimiter invokes; subclasses
 * override them.
 */
package hms.model.basin.surface;

import hms.ParamRange;

public class LimiterRateListener extends LimiterListener {
    public LimiterRateListener(InfiltrationLimiter owner) {
        super(owner);
    }


    public void onRateChanged(ParamRange rate) {
    }


    public void onGageChanged(String newName) {
    }
}
