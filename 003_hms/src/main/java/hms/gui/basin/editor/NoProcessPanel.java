/*
 * Empty process panel that ProcessPanel.createPanel returns when the parameters offer no erosion
 * and wasting settings; it shows no rows and never reports a change.
 */
package hms.gui.basin.editor;

import java.awt.Component;

public class NoProcessPanel extends ProcessPanel {
    @Override
    public void dispose() {
        // nothing to dispose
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
        // nothing to apply
    }
}
