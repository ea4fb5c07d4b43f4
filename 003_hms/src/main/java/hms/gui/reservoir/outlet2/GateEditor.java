/*
 * Base for gate editors; it holds the property change support and picks a concrete editor for a
 * gate. create returns the radial editor for a TainterGate, the sluice editor for a SluiceGate and
 * an empty editor for anything else. Subclasses call fireRefresh to tell listeners to ask
 * getComponents again.
 */
package hms.gui.reservoir.outlet2;

import hms.gui.Disposable;
import hms.gui.basin.Applicable;
import hms.gui.basin.ComponentEditor;
import hms.gui.basin.ComponentProvider;
import hms.gui.basin.Editable;
import hms.model.basin.hydraulics.Gate;
import hms.model.basin.hydraulics.TainterGate;
import hms.model.basin.hydraulics.SluiceGate;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public abstract class GateEditor implements
        ComponentEditor,
        ComponentProvider,
        Applicable,
        Editable,
        Disposable {
    /** (Fire) Property Change Support */
    private final PropertyChangeSupport changeSupport;

    /**
     * instanceof is false for null, so a null gate also falls through to the empty editor.
     */
    public static GateEditor create(Gate gate) {
        if (gate instanceof TainterGate g)
            return new RadialGateEditor(g);
        if (gate instanceof SluiceGate g)
            return new SluiceGateEditor(g);

        // Return
        return GateEditor.createEmpty();
    }

    /**
     * Create empty gate editor.
     *
     * @return Empty gate editor
     */
    private static GateEditor createEmpty() {
        return new EmptyGateEditor();
    }

    public GateEditor() {
        this.changeSupport = new PropertyChangeSupport(this);
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        this.changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        this.changeSupport.removePropertyChangeListener(listener);
    }

    void fireRefresh() {
        // Old and new values are both null, which PropertyChangeSupport still delivers.
        this.changeSupport.firePropertyChange("Refresh", null, null);
    }
}
