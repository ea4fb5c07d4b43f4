/*
 * Builds editor rows for a reservoir's pool only when given a ReservoirRoute whose reservoir is a
 * Reservoir, pairing a storage editor with a guide curve panel. For any other element both stay
 * null, and every method does nothing or reports no changes. Changes from either part are re-fired
 * as a single "Refresh" property change to the section's own listeners. storage and guideCurve are
 * only ever set together, so each null check on one of them covers both.
 */
package hms.gui.reservoir.element;

import hms.gui.Disposable;
import hms.gui.basin.Applicable;
import hms.gui.basin.ComponentEditor;
import hms.gui.basin.Editable;
import hms.gui.reservoir.editor.ReservoirEditor;
import hms.gui.reservoir.guidecurve.GuideCurvePanel;
import hms.model.basin.Reservoir;
import hms.model.basin.reservoir.ReservoirModel;
import hms.model.basin.reservoir.ReservoirRoute;
import hms.model.basin.reservoir.ReservoirStorage;
import hms.model.basin.reservoir.RouteElement;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

/**
 * The pool rows above a reservoir's outlets in its element editor (ElementReservoirEditor): the
 * storage method, its table and the initial condition (ReservoirEditor) and the guide curve of
 * the reservoir whose route releases through the outlets. A route of no reservoir has no rows.
 * A change of the rows' layout is told to the section's listeners.
 */
public class OutletTowerSection implements ComponentEditor, Editable, Applicable, Disposable {
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    /**
     * Held in a field so the same instance can be removed later. It drops the original event's
     * name and values and fires a bare "Refresh".
     */
    private final PropertyChangeListener forward = e -> changeSupport.firePropertyChange("Refresh", null, null);
    private ReservoirEditor storage;
    private GuideCurvePanel guideCurve;

    public OutletTowerSection(RouteElement element) {
        // The pattern tests also fail on a null element or reservoir, which leaves the section
        // with no rows.
        if (element instanceof ReservoirRoute route && route.getReservoir() instanceof Reservoir reservoir) {
            storage = new ReservoirEditor(new ReservoirStorage(reservoir));
            guideCurve = new GuideCurvePanel(ReservoirModel.of(reservoir));
            storage.addRefreshListener(forward);
            guideCurve.addPropertyChangeListener(forward);
        }
    }

    @Override
    public Component[] getComponents() {
        List<Component> rows = new ArrayList<>();
        if (storage != null) {
            // Storage rows come first, then the guide curve rows.
            rows.addAll(List.of(storage.getComponents()));
            rows.addAll(List.of(guideCurve.getComponents()));
        }
        return rows.toArray(Component[]::new);
    }

    @Override
    public void refresh() {
        if (storage != null) {
            storage.refresh();
        }
    }

    @Override
    public boolean hasChanges() {
        // True when either part has unapplied edits; always false without a reservoir.
        return storage != null && (storage.isModified() || guideCurve.isModified());
    }

    @Override
    public void apply() {
        if (storage != null) {
            // Storage is applied before the guide curve.
            storage.apply();
            guideCurve.apply();
        }
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    @Override
    public void dispose() {
        // Detaches the forwarding listener before disposing, so later panel events no longer reach
        // this section's listeners.
        if (guideCurve != null) {
            guideCurve.removePropertyChangeListener(forward);
            guideCurve.dispose();
        }
    }
}
