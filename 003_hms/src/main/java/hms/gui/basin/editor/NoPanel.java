package hms.gui.basin.editor;

import java.awt.Component;

/**
 * Empty classifier editor: no rows, never modified, and apply and dispose do nothing.
 */
public class NoPanel extends ClassifierEditor {
    @Override
    public void dispose() {
        // no panel to dispose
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
        // no panel to apply
    }

}
