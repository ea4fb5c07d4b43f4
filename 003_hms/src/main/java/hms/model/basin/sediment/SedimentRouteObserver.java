/*
 * Watches a SedimentRoute: it registers on construction, unregisters on detach, and reads the
 * reach of the route's element.
 */
package hms.model.basin.sediment;

import hms.model.basin.Reach;

import java.util.logging.Logger;

public class SedimentRouteObserver {
    
    private static final Logger LOGGER = Logger.getLogger(SedimentRouteObserver.class.getName());
    private SedimentRoute route;
    
    public SedimentRouteObserver(SedimentRoute route) {
        this.route = route;
        this.route.addObserver(this);
    }
    
    public void detach() {
        if (route != null) {
            route.removeObserver(this);
        }
        route = null;
    }

    /**
     * Valid only before detach, since detach sets the route to null.
     */
    protected Reach getBasinModelData() {
        return route.getElement().getReach();
    }
}
