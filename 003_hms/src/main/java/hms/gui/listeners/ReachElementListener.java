/*
 * Watches one linear reservoir route and asks the reach table panel to update the row of that
 * route's element whenever a route parameter changes. unregister drops the panel reference, so
 * later events are only logged as warnings.
 */
package hms.gui.listeners;

import hms.ParamRange;
import hms.model.basin.sediment.LinearReservoirRoute;
import hms.model.basin.sediment.LinearReservoirRouteListener;

import java.util.logging.Level;
import java.util.logging.Logger;

class ReachElementListener extends LinearReservoirRouteListener {

    private ReachTablePanel target;
    final ReachTablePanel owner;


    public ReachElementListener(ReachTablePanel anOwner, ReachTablePanel aTarget, LinearReservoirRoute aRoute) {
        super(aRoute);
        owner = anOwner;
        target = aTarget;
    }

    /**
     * Unregisters this listener.
     */
    @Override
    public void unregister() {
        super.unregister();
        target = null;
    }

    @Override
    public void parameterChanged(int aPercentSubmerged, ParamRange aUnitValue) {
        try {
            // The event arguments are ignored; the row is chosen by the element name of the route
            // this listener watches.
            target.updateReach(getSource().getElementName());
        } catch (NullPointerException e) {
            Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
        }
    }

}
