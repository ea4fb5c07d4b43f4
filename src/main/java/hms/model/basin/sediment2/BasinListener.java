package hms.model.basin.sediment2;

import hms.ParamRange;
import hms.model.basin.sediment.FischerRoute;
import hms.model.basin.sediment.GrainType;
import hms.model.basin.sediment.SedimentRouteObserver;

/**
 * Receives the changes of a Fischer dispersion route's parameters (the dispersion editor's
 * listener); registered with the route when made, unregistered by detach. The callbacks do
 * nothing here; subclasses override them.
 */
public class BasinListener extends SedimentRouteObserver {

    public BasinListener(FischerRoute route) {
        super(route);
    }

    /** The dispersion coefficient of the grain type changed. */
    public void onDispersionChanged(GrainType grain, ParamRange value) {
        // do nothing
    }

    /** The travel time of the grain type changed. */
    public void onTravelChanged(GrainType grain, ParamRange value) {
        // do nothing
    }
}
