/*
 * Method panel for reaches with no sediment routing to edit: it contributes no rows, saves
 * nothing, never reports changes and holds no listeners to release.
 */
package hms.gui.basin.editor.reach;

import java.awt.Component;

class NoSedimentPanel extends SedimentMethodPanel {
    @Override
    public void dispose() {
    }

    @Override
    public Component[] getComponents() {
        return new Component[0];
    }

    @Override
    public void saveValues() {
    }

    @Override
    public boolean hasChanges() {
        return false;
    }

    @Override
    void recalculate() {
    }
}
