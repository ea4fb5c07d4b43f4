package hms.model.property;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells its listeners when one of a model's named properties changes (the name and the new value
 * as text). An uncertainty analysis has one for its settings: the run, the element and the
 * number of samples; the uncertainty editor listens to it.
 */
public class PropertyManager {
    private final List<PropertyListener> listeners = new ArrayList<>();

    void addListener(PropertyListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    void removeListener(PropertyListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /** Tells each listener that the property of that name now has that value. */
    public void firePropertyChanged(String name, String value) {
        List<PropertyListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }
        for (PropertyListener listener : copy) {
            listener.propertyChanged(name, value);
        }
    }
}
