package hms.gui.basin;

import hms.model.basin.surface.BoundaryType;
import hms.model.basin.surface.SurfaceModelElement;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Base of the rows of a surface table ({@link SurfaceTableBase}): the element's name, the key of
 * its infiltration limit's source as the table edits it, and the listeners (basin) told of every
 * change of the row's text; Apply (refresh) writes the row to its element (applyChanges).
 */
public abstract class ElementWrapper implements SummaryRow {

    final PropertyChangeSupport basin = new PropertyChangeSupport(this);
    private final SurfaceModelElement modelElement;
    String key;

    ElementWrapper(SurfaceModelElement modelElement) {
        this.modelElement = modelElement;
        key = modelElement.getSource().getType().getName();
    }

    /** Reads the row's values from its element again. */
    public abstract void refreshFromModel();

    /** Writes the row's values to its element. */
    public abstract void applyChanges();

    /** Whether the source key differs from the element's. */
    abstract boolean isSourceChanged();

    @Override
    public String getName() {
        return modelElement.getName();
    }

    @Override
    public String getKey() {
        return getName();
    }

    String getSource() {
        return key;
    }

    void setSource(String key) {
        String old = this.key;
        this.key = key;
        basin.firePropertyChange("source", old, key);
    }

    /** The source of the infiltration limit a key names. */
    static SurfaceModelElement.Source toSource(String key) {
        return new SurfaceModelElement.Source(BoundaryType.fromName(key));
    }

    @Override
    public void refresh() {
        applyChanges();
    }

    @Override
    public void attach(PropertyChangeListener listener) {
        basin.addPropertyChangeListener(listener);
    }

    @Override
    public void detach(PropertyChangeListener listener) {
        basin.removePropertyChangeListener(listener);
    }
}
