/*
 * Empty settling editor that shows no rows, reports no changes and has nothing to apply or
 * dispose.
 */
package hms.gui.basin.editor;

import java.awt.Component;

public class NoElementPanel extends SettlingEditor {
    @Override
    public void dispose() {
        // nothing to dispose
    }

    @Override
    public Component[] getComponents() {
        // A zero-length array, so the container adds nothing for this editor.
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

}
