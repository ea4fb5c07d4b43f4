/*
 * Empty hook that ConstantDistributionData calls with the changed location; subclasses override
 * it.
 */
package hms.model.data.distribution;

import hms.ParamRange;

public class LocationObserver extends ModelObserver {
    public LocationObserver () {
        super();
    }
    
    public void onLocation (ParamRange value) {
        // typically implemented by a sub-class
    }
}
