/*
 * Sediment-transport editor for an erosion model that has no type-specific settings. Every hook,
 * including recalculate and refresh, does nothing, and it contributes no components.
 */
package hms.gui.basin.editor;

import hms.model.basin.sediment.ErosionModel;

import java.awt.Component;

public class NoTypePanel extends SedimentTransportEditor {
    NoTypePanel(ErosionModel basin) {
        super(basin);
    }

    @Override
    void recalculate() {
        // nothing to calculate
    }

    @Override
    public void dispose() {
        // nothing to dispose
    }

    @Override
    public Component[] getComponents() {
        // Returning no components leaves only the container's other rows visible.
        return new Component[0];
    }

    @Override
    public boolean isModified() {
        return false;
    }

    @Override
    public void apply() {
        // nothing to apply
    }

    @Override
    public void refresh() {
        // nothing to refresh
    }
}
