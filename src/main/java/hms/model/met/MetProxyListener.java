package hms.model.met;

/**
 * Base of the listeners on a met model handle. It registers itself with the handle when made;
 * metProxyClosed is called when the handle is closed (the model is closed or deleted), and close
 * detaches the listener.
 */
public class MetProxyListener {
    private MetProxy subject;

    public MetProxyListener(MetProxy subject) {
        this.subject = subject;
        if (subject != null) {
            subject.addListener(this);
        }
    }

    /** The handle was closed. */
    public void metProxyClosed() {
    }

    /** The model's settings changed (MetProxy.update). */
    public void metProxyUpdated() {
    }

    /** Detaches this listener from its handle; later calls do nothing. */
    public void close() {
        if (subject != null) {
            subject.removeListener(this);
            subject = null;
        }
    }
}
