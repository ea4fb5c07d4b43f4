package hms.model.basin.reservoir;

import hms.model.basin.hydraulics.Breach;
import hms.model.basin.hydraulics.HydraulicModel;

/**
 * Watches the outflow curve of a reservoir (its route): it registers on the route when made and
 * leaves it on detach. The handlers do nothing; subclasses override those they need.
 */
public abstract class OutflowCurveListener {

    private ReservoirRoute route;

    protected OutflowCurveListener(OutflowCurve outflow) {
        if (outflow instanceof ReservoirRoute r) {
            route = r;
            route.addListener(this);
        }
    }

    /** A second call does nothing. */
    public void detach() {
        if (route != null) {
            route.removeListener(this);
            route = null;
        }
    }

    public void handleEnabled(boolean change) {
    }

    public void handleDamUpdated(HydraulicModel model) {
    }

    public void handleBreach(Breach breach) {
    }
}
