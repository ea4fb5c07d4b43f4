package hms.model.met.events;

import hms.ParamRange;

/**
 * Base of the listeners on a met event source: it registers itself with the source when made;
 * subclasses override onEvent, and release detaches it again.
 */
public class MetEventListener {

    private MetEventSource source;

    public MetEventListener(MetEventSource source) {
        this.source = source;
        if (source != null) {
            source.addMetEventListener(this);
        }
    }

    /** Detaches this listener from its source; later calls do nothing. */
    public void release() {
        if (source != null) {
            source.removeMetEventListener(this);
            source = null;
        }
    }

    /**
     * A parameter of the source changed. Does nothing here; a subclass overrides it.
     *
     * @param parameter the changed parameter
     */
    public void onEvent(ParamRange parameter) {
    }
}
