package hms.gui.infiltration;

import hms.gui.GuiListener;
import hms.gui.basin.ComponentProvider;
import hms.gui.editors.Tab;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Base of the surface tabs of a subbasin (uniform surface, surface method ...). A tab hands its
 * rows to the host through components, writes them to the model with apply and detaches from it
 * with dispose; when a choice changes which rows show, refreshComponents tells the host with a
 * "Refresh" property-change event to lay the rows out again.
 */
public abstract class InfiltrationPanel implements Tab, ComponentProvider, GuiListener {

    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    @Override
    public abstract Component[] components();

    @Override
    public abstract void apply();

    @Override
    public abstract void dispose();

    /** The host reaches the rows through getComponents; they are the tab's components. */
    @Override
    public Component[] getRowComponents() {
        return components();
    }

    @Override
    public void addListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    /** Asks the host to lay the rows out again; old and new values are null, so every call is delivered. */
    protected void refreshComponents() {
        changeSupport.firePropertyChange("Refresh", null, null);
    }
}
