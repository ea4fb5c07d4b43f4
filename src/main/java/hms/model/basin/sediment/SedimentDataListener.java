package hms.model.basin.sediment;

import hms.ParamRange;

/**
 * Receives the changes of a Muskingum sediment route's parameters; registered with the route
 * when made, unregistered by detach. The callbacks do nothing here; subclasses override them.
 */
public class SedimentDataListener extends SedimentRouteObserver {

    public SedimentDataListener(MuskingumRoute route) {
        super(route);
    }

    /** The attenuation of the grain type changed. */
    public void onAttenuationChanged(GrainType grain, ParamRange value) {
        // do nothing
    }

    /** The travel time of the grain type changed. */
    public void onTravelChanged(GrainType grain, ParamRange value) {
        // do nothing
    }
}
