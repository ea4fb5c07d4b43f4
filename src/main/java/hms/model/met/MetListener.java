package hms.model.met;

import hms.model.met.method.MetMethod;
import hms.model.met.snow.SnowMethod;

/**
 * Base of the listeners on a met model (002 MeteorologyListener, MeteorologicModelListener). It
 * registers itself with the model when made; subclasses override the events they care about, and
 * release (or unregister, dispose) detaches it again.
 */
public class MetListener {
    private MeteorologyManager subject;

    public MetListener(MeteorologyManager subject) {
        this.subject = subject;
        if (subject != null) {
            subject.addMetListener(this);
        }
    }

    /** The model this listener is registered with, or null once released. */
    public MeteorologyManager getSubject() {
        return subject;
    }

    /** Detaches this listener from its model; later calls do nothing. */
    public void release() {
        if (subject != null) {
            subject.removeMetListener(this);
            subject = null;
        }
    }

    public void unregister() {
        release();
    }

    public void dispose() {
        release();
    }

    /** The model was renamed. */
    public void nameChanged(String name) {
    }

    /** A basin was added to the basins the model applies to. */
    public void basinAdded(String name) {
    }

    /** A basin was removed from the basins the model applies to. */
    public void basinRemoved(String name) {
    }

    /** The model's current index (time step) changed. */
    public void onIndexChanged(int index) {
    }

    public void snowMethodChanged(SnowMethod method) {
    }

    public void metMethodChanged(MetMethod method) {
    }

    public void onInsert(MetElement element) {
    }

    public void onRemove(MetElement element) {
    }
}
