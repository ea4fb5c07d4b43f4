/*
 * Gate editor with no widgets: it never reports changes, and reset and apply do nothing.
 */
package hms.gui.reservoir.outlet2;

import java.awt.Component;

class EmptyGateEditor extends GateEditor {
    @Override
    public void reset() {
    }

    @Override
    public Component[] getComponents() {
        return new Component[0];
    }

    @Override
    public boolean isModified() {
        return false;
    }

    @Override
    public void apply() {
    }
}
