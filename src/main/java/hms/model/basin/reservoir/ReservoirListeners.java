package hms.model.basin.reservoir;

/** Releases the listeners editors put on a reservoir's route. */
public final class ReservoirListeners {

    private ReservoirListeners() {
    }

    /** The listener leaves the route it watches. */
    public static void detach(OutflowCurveListener listener) {
        listener.detach();
    }
}
