package hms.model.basin;

/**
 * Base of the listeners on the order of a basin's elements ({@link LockOrderListener}). Made on
 * one, it registers with it; dispose lets it go. The handlers do nothing here; a subclass
 * overrides the ones it needs.
 */
public class ModelListenerBase {

    private LockOrderListener source;

    public ModelListenerBase(LockOrderListener source) {
        this.source = source;
        source.addListener(this);
    }

    /** The element order listened to; null once disposed. */
    public LockOrderListener getSource() {
        return source;
    }

    public void dispose() {
        if (source != null) {
            source.removeListener(this);
            source = null;
        }
    }

    /** The basin's elements were put in another order. */
    public void nodesChanged() {
    }

    /** The basin's elements are shown with other display settings. */
    public void nodeDisplayChanged(int precision, int displayMode, int unitSystem) {
    }
}
