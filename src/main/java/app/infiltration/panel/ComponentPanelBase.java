package app.infiltration.panel;

import hms.gui.basin.Applicable;
import hms.gui.basin.ComponentEditor;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Base of the infiltration and loss parameter editors: each hands its rows to the host
 * (getEditorComponents), writes them to its model (apply) and detaches from the model (dispose).
 * A subclass tells the host to rebuild its rows, after a choice that changes which rows show,
 * with a "Refresh" property-change event.
 */
public abstract class ComponentPanelBase implements ComponentEditor, Applicable {

    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    /** Old and new values are null, so every call reaches the listeners. */
    void fireRefresh() {
        changeSupport.firePropertyChange("Refresh", null, null);
    }
}
