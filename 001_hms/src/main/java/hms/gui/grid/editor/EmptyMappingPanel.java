/*
 * Mapping panel for grid items of other kinds: it shows no components, never reports changes and
 * saves nothing.
 */
package hms.gui.grid.editor;

import java.awt.Component;

class EmptyMappingPanel extends MappingPanel {

    @Override
    public void reset() {}

    @Override
    public Component[] getComponents() {
        return new Component[0];
    }

    @Override
    public boolean isModified() {
        return false;
    }

    @Override
    public void save() {}
}
