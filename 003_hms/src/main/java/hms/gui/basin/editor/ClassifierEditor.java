/*
 * Base for the editors shown under the sediment kind selector in PotentialPanel. It holds the
 * property change listener registry that the provider interface requires, and its createEditor
 * factory picks the concrete editor from the type of the parameter object.
 */
package hms.gui.basin.editor;

import hms.gui.Disposable;
import hms.gui.basin.Applicable;
import hms.gui.basin.ComponentEditor;
import hms.gui.basin.ComponentProvider;
import hms.gui.basin.Editable;
import hms.model.basin.sediment.SedimentParams;
import hms.model.basin.sediment.SedimentRatioModel;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public abstract class ClassifierEditor
        implements ComponentEditor, Editable, ComponentProvider, Applicable, Disposable {

    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    /**
     * A SedimentRatioModel gets a SedimentRatioPanel bound to it; any other value, null included,
     * gets a NoPanel, so callers never receive null.
     */
    public static ClassifierEditor createEditor(SedimentParams parameters) {
        if (parameters instanceof SedimentRatioModel detail) { return new SedimentRatioPanel(detail); }

        return new NoPanel();
    }
}
