package hms.model.basin;

import java.util.ArrayList;
import java.util.List;

/**
 * The order of a basin's elements as the views listing them follow it (the order its Lock
 * Hydrologic Order guards): the basin tells its listeners (ModelListenerBase) when the elements
 * were put in another order (nodesChanged) or are to be shown with other display settings
 * (nodeDisplayChanged).
 */
public class LockOrderListener {

    private final Basin basin;
    private final List<ModelListenerBase> listeners = new ArrayList<>();

    LockOrderListener(Basin basin) {
        this.basin = basin;
    }

    /** The basin whose elements these are. */
    public Basin getBasin() {
        return basin;
    }

    void addListener(ModelListenerBase listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    void removeListener(ModelListenerBase listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    private List<ModelListenerBase> copy() {
        synchronized (listeners) {
            return new ArrayList<>(listeners);
        }
    }

    /** The elements were put in another order. */
    void fireNodesChanged() {
        copy().forEach(ModelListenerBase::nodesChanged);
    }

    /** The elements are shown with other display settings: precision, display mode and unit system. */
    void fireNodeDisplayChanged(int precision, int displayMode, int unitSystem) {
        copy().forEach(l -> l.nodeDisplayChanged(precision, displayMode, unitSystem));
    }
}
