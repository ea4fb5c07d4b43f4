/*
 * Empty hook that ExponentialDistributionData calls with the changed mean; subclasses override it.
 */
package hms.model.data.distribution;

import hms.ParamRange;

public class MeanObserver extends ModelObserver {
    public MeanObserver () {
        super();
    }
    
    public void onMean (ParamRange value) {
        // typically implemented by a sub-class
    }
}
