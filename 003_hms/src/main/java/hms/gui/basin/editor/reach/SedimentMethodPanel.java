/*
 * Base class for the per-method sediment editors of a reach. create picks the subclass for the
 * reach's route method, and every subclass shares one Refresh notification path. When the grade
 * scale changes, the SedimentMethodBinding built by createListener calls recalculate and then
 * fireRefresh, so subclasses put their grade-dependent updates in recalculate.
 */
package hms.gui.basin.editor.reach;

import hms.gui.Disposable;
import hms.gui.basin.Applicable;
import hms.gui.basin.ComponentEditor;
import hms.gui.basin.ComponentProvider;
import hms.gui.basin.Editable;
import hms.model.basin.Reach;
import hms.model.basin.SedimentListener;
import hms.model.basin.SedimentSettings;
import hms.model.basin.sediment.SedimentRouteMethod;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

abstract class SedimentMethodPanel implements ComponentEditor, Editable, ComponentProvider, Applicable, Disposable {
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    abstract void recalculate();

    SedimentMethodPanel() {
    }

    static SedimentMethodPanel create(Reach model) {
        SedimentRouteMethod method;
        try {
            method = model.getSedimentModel().getRoute().getRouteMethod();
        } catch (NullPointerException e) {
            // Missing sediment data is treated as no sediment
            method = SedimentRouteMethod.NO_SEDIMENT;
        }
        // Route methods without a case leave result null, and callers receive that null. NONE,
        // SWAT, NO_SEDIMENT and UNSPECIFIED all share the empty panel.
        SedimentMethodPanel result = null;
        switch (method) {
            case MUSKINGUM:
                result = new MuskingumSedimentPanel(model);
                break;
            case FISCHER:
                result = new DispersionPanel(model);
                break;
            case LINEAR_RESERVOIR:
                result = new RetentionPanel(model);
                break;
            case NONE:
            case SWAT:
            case NO_SEDIMENT:
            case UNSPECIFIED:
                result = new NoSedimentPanel();
                break;
        }
        return result;
    }

    /**
     * Subclasses call this to watch the given settings. MuskingumSedimentPanel does so in
     * rebindElement and detaches the result in dispose.
     */
    SedimentListener createListener(SedimentSettings params) {
        return new SedimentMethodBinding(this, params);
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
        // With both values null, the event still reaches listeners, because only equal non-null
        // values are suppressed.
        this.changeSupport.firePropertyChange("Refresh", null, null);
    }
}
