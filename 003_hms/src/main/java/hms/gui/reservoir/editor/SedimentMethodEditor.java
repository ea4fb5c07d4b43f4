/*
 * Base for the editors of a reservoir's sediment method. create tests the method against four
 * known types in turn, builds the matching editor and falls back to EmptyPanel. The base class
 * also keeps property change listeners and re-raises events as a Refresh property change.
 */
package hms.gui.reservoir.editor;

import hms.gui.Disposable;
import hms.gui.basin.ComponentEditor;
import hms.gui.basin.Applicable;
import hms.gui.basin.ComponentProvider;
import hms.gui.basin.Editable;
import hms.model.basin.ReservoirElement;
import hms.model.basin.reservoir.GageSedimentMethod;
import hms.model.basin.reservoir.ReservoirInflow;
import hms.model.basin.reservoir.ReservoirTemperature;
import hms.model.basin.reservoir.SedimentMethod;
import hms.model.basin.reservoir.SedimentTrap;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * An editor for the sediment method selected on a reservoir.
 */
abstract class SedimentMethodEditor implements ComponentEditor, Editable, ComponentProvider, Applicable, Disposable {

    private final PropertyChangeSupport support = new PropertyChangeSupport(this);
    /**
     * Re-raises any event it receives as this editor's Refresh event.
     */
    final PropertyChangeListener changeListener = event -> fireRefresh();

    /**
     * Creates an editor for the reservoir's current sediment method.
     */
    static SedimentMethodEditor create(ReservoirElement reservoir) {
        SedimentMethod method = reservoir.getSedimentElement();
        // A null sediment element fails every instanceof test and yields an EmptyPanel. If a
        // method matches more than one type, the first matching branch wins.
        if (method instanceof ReservoirInflow) {
            return new InflowPanel((ReservoirInflow) method);
        } else if (method instanceof ReservoirTemperature) {
            return new TemperaturePanel((ReservoirTemperature) method);
        } else if (method instanceof SedimentTrap) {
            return new SedimentEfficiencyPanel((SedimentTrap) method);
        } else if (method instanceof GageSedimentMethod) {
            return new GageSedimentEditor((GageSedimentMethod) method);
        }
        return new EmptyPanel();
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        support.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        support.removePropertyChangeListener(listener);
    }

    void fireRefresh() {
        // Null old and new values make every call fire, even when nothing else differs.
        support.firePropertyChange("Refresh", null, null);
    }
}
