package app.basin.lossgw;

import hms.gui.basin.Applicable;
import hms.gui.basin.ComponentEditor;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Base of the loss and groundwater parameter tabs. A tab hands its rows to the host, loads them
 * again from the model, writes them to the model and detaches from it. When a choice changes
 * which rows show (a value source switched between grid and specified values, say), the tab tells
 * the host to lay its rows out again with a "Refresh" property-change event.
 * <p>
 * The tabs name these steps differently: the rows getRowComponents or getFieldComponents; the
 * reload refresh or refreshValues; the write applyChanges, store or commit; the release dispose
 * or detach; the re-layout request refreshLayout, reload or layoutChanged. Each name passes to the
 * next, so the host reaches a tab through the first.
 */
public abstract class ParameterPanel implements ComponentEditor, Applicable {

    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    /** Asks the host to lay the rows out again; old and new values are null, so every call is delivered. */
    protected void refreshLayout() {
        changeSupport.firePropertyChange("Refresh", null, null);
    }

    @Override
    public void reload() {
        refreshLayout();
    }

    protected void layoutChanged() {
        refreshLayout();
    }

    @Override
    public Component[] getRowComponents() {
        return getFieldComponents();
    }

    /** The last of the row names; a tab with no rows hands over none. */
    public Component[] getFieldComponents() {
        return new Component[0];
    }

    @Override
    public void refresh() {
        refreshValues();
    }

    /** Loads the fields from the model; a tab with no fields has nothing to load. */
    public void refreshValues() {
    }

    @Override
    public void apply() {
        applyChanges();
    }

    public void applyChanges() {
        store();
    }

    public void store() {
        commit();
    }

    /** The last of the write names; a tab with no fields writes nothing. */
    public void commit() {
    }

    @Override
    public void dispose() {
        detach();
    }

    /** Detaches the tab from its model; a tab with no model listener has nothing to detach. */
    public void detach() {
    }
}
