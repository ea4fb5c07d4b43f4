package hms.model.property;

/**
 * Listens to the property changes of one PropertyManager from construction until disposed.
 */
public abstract class PropertyListener {
    private PropertyManager manager;

    protected PropertyListener(PropertyManager manager) {
        this.manager = manager;
        if (manager != null) {
            manager.addListener(this);
        }
    }

    /** Stops listening. */
    public void dispose() {
        if (manager != null) {
            manager.removeListener(this);
            manager = null;
        }
    }

    /** The property of that name now has that value. */
    public abstract void propertyChanged(String name, String value);
}
