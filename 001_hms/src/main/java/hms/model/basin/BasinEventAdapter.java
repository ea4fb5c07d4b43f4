/*
 * Supplies empty bodies for the reach route, component and state callbacks so a subclass overrides
 * only the events it needs, and binds the listener to a reach element through the superclass
 * constructor.
 */
package hms.model.basin;

import hms.model.basin.crosssection.ReachContext;
import hms.model.basin.surface.SurfaceMethodModel;
import hms.model.basin.sediment2.ReachDetails;

/**
 * Adapter class for BasinListener.
 * All methods are implemented as no-op statements.
 *
 *
 */
public class BasinEventAdapter extends BasinListener {
    /**
     * Does nothing, so changes to the active state are ignored unless a subclass overrides this.
     */
    public void setActive(boolean activeState) {
    }

    public BasinEventAdapter(ReachElement listeningTo) {
        super(listeningTo);
    }

    public void onRouteUpdated(ReachDetails childReach) {
    }

    public void onRouteRemoved(ReachDetails childReach) {
    }

    public void onComponentAdded(SurfaceMethodModel childComponent) {
    }

    public void onRouteChange(ReachDetails childReach) {
    }

    public void onStateChange(ReachContext routeContext) {
    }
}
