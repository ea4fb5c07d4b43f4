/*
 * Sediment panel for a reservoir with no sediment method. It keeps the element through its
 * superclass, but loads, shows, applies and disposes nothing.
 */
package hms.gui.basin.editor;

import hms.model.basin.ReservoirElement;

import java.awt.Component;

public class NoSedimentPanel extends BasinEditPanelSimple {

    NoSedimentPanel(ReservoirElement reservoir) {
        super(reservoir);
    }

    @Override
    void recalculate() {
        // nothing to calculate
    }

    @Override
    public void refresh() {
        // nothing to load
    }

    @Override
    public Component[] getComponents() {
        // A zero-length array, so the container adds no rows for it.
        return new Component[0];
    }

    @Override
    public void apply() {
        // nothing to save
    }

    @Override
    public boolean isModified() {
        return false;
    }

    @Override
    public void dispose() {
        // nothing to dispose
    }
}
