package hms.model.basin.sediment;

import hms.ParamRange;

/**
 * Receives the changes of a linear reservoir route's retention times; registered with the route
 * when made, unregistered by detach. The callback does nothing here; subclasses override it.
 */
public class RetentionListener extends SedimentRouteObserver {

    public RetentionListener(LinearReservoirRoute route) {
        super(route);
    }

    /** The retention time of the grain type of ordinal index changed to value. */
    public void parameterChanged(int index, ParamRange value) {
        // do nothing
    }
}
