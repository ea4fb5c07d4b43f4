package hms.model.basin.sediment;

/**
 * A retention listener that keeps the route it listens to (getSource) and unregisters under the
 * name the reach table uses (unregister).
 */
public class LinearReservoirRouteListener extends RetentionListener {

    private final LinearReservoirRoute source;

    public LinearReservoirRouteListener(LinearReservoirRoute route) {
        super(route);
        source = route;
    }

    public LinearReservoirRoute getSource() {
        return source;
    }

    public void unregister() {
        detach();
    }
}
