/*
 * Base class for the canopy parameter tabs. It owns a PropertyChangeSupport that lets a subclass
 * tell whoever hosts it to rebuild its rows. It also has a factory that maps a model object to the
 * editor panel that matches it.
 */
package app.canopy.panel;

import hms.gui.GuiListener;
import hms.gui.basin.ComponentProvider;
import hms.gui.editors.Tab;
import hms.model.basin.canopy.BasinCanopy;
import hms.model.basin.canopy.MethodParameters;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.logging.Logger;

public abstract class CanopyPanelBase implements Tab, ComponentProvider, GuiListener {
    private static final Logger LOGGER = Logger.getLogger(CanopyPanelBase.class.getName());

    /**
     * Listeners added here receive the "Refresh" events sent by fireRefresh; BasinCanopyPanel
     * registers one and removes it again when it clears the panel.
     */
    private final PropertyChangeSupport changeSupport;

    public CanopyPanelBase() {
        changeSupport = new PropertyChangeSupport(this);
    }

    public void addPropertyChangeListener(PropertyChangeListener propertyChangeListener) {
        changeSupport.addPropertyChangeListener(propertyChangeListener);
    }

    public void removePropertyChangeListener(PropertyChangeListener propertyChangeListener) {
        changeSupport.removePropertyChangeListener(propertyChangeListener);
    }

    /**
     * The old and new values are both null, and PropertyChangeSupport only skips an event when
     * they are equal and non-null, so every call reaches the listeners.
     */
    void fireRefresh() {
        changeSupport.firePropertyChange("Refresh", null, null);
    }

    /**
     * Only a BasinCanopy gets an editor. A null argument or any other MethodParameters logs a
     * warning and returns null, so callers must handle a missing panel.
     */
    public static CanopyPanelBase create(MethodParameters modelBasin) {
        return switch (modelBasin) {
            case final BasinCanopy bc -> new CanopyParamsPanel(bc);
            case null, default -> {
                LOGGER.warning("CanopyComponents is not supported for this Canopy");
                yield null;
            }
        };
    }
}
