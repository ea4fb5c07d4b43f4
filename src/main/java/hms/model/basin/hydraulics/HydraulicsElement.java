package hms.model.basin.hydraulics;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A hydraulic control that editors follow: it keeps the HydraulicsListenerBase listeners made on
 * it (each registers itself when made and takes itself off when disposed).
 */
public class HydraulicsElement {

    /** The listeners following the control. */
    protected final List<HydraulicsListenerBase> listeners = new CopyOnWriteArrayList<>();

    public void addHydraulicsListener(HydraulicsListenerBase listener) {
        listeners.add(listener);
    }

    public void removeHydraulicsListener(HydraulicsListenerBase listener) {
        listeners.remove(listener);
    }
}
