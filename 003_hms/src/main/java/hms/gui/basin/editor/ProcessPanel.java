/*
 * Base for the process-settings rows that CohesivePanel shows below its checkbox. It holds the
 * shared property-change listener list, and createPanel chooses the concrete panel from the type
 * of the transport parameters.
 */
package hms.gui.basin.editor;

import hms.gui.basin.Applicable;
import hms.gui.basin.ComponentEditor;
import hms.gui.basin.ComponentProvider;
import hms.gui.basin.Editable;
import hms.gui.Disposable;
import hms.model.basin.sediment.LockElementsListener;
import hms.model.basin.sediment.SedimentParams;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public abstract class ProcessPanel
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
     * LockElementsListener parameters get ErosionWastingPanel. Anything else, null included
     * (instanceof is false for null), gets NoProcessPanel.
     */
    public static ProcessPanel createPanel(SedimentParams parameters) {
        if (parameters instanceof LockElementsListener parameters2) {
            return new ErosionWastingPanel(parameters2);
        }
        return new NoProcessPanel();
    }
}
