/*
 * Base for the editors shown beneath the hindered settling selector in SettlingVelocityPanel. It
 * holds the property change listener registry that the provider interface requires, and
 * createEditor chooses the concrete editor from the type of the settling option.
 */
package hms.gui.basin.editor;

import hms.gui.Disposable;
import hms.gui.basin.Applicable;
import hms.gui.basin.ComponentEditor;
import hms.gui.basin.ComponentProvider;
import hms.gui.basin.Editable;
import hms.model.basin.sediment.ExponentHinderedSettling;
import hms.model.basin.sediment.HinderedSettling;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public abstract class SettlingEditor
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
     * An ExponentHinderedSettling gets a HinderedSettlingPanel that edits its exponent; any other
     * option, null included, gets a NoElementPanel, so the result is never null.
     */
    public static SettlingEditor createEditor(HinderedSettling method) {
        if (method instanceof ExponentHinderedSettling option) {
            return new HinderedSettlingPanel(option);
        }

        return new NoElementPanel();
    }
}
