/*
 * Empty callback hooks for the four beta distribution values; BetaDistributionData calls the one
 * matching the value a setter changed and passes that ParamRange, so subclasses override only the
 * hooks they need.
 */
package hms.model.data.distribution;

import hms.ParamRange;

public class ParameterObserver extends ModelObserver {
    public ParameterObserver () {
        super();
    }
    
    public void onLowerLimit (ParamRange value) {
        // typically implemented by a sub-class
    }
    
    public void onUpperLimit (ParamRange value) {
        // typically implemented by a sub-class
    }
    
    public void onAlpha (ParamRange value) {
        // typically implemented by a sub-class
    }
    
    public void onBeta (ParamRange value) {
        // typically implemented by a sub-class
    }
}
