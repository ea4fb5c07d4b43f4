/*
 * Refreshes a CalibEditor whenever the basin model reports a run. After dispose the editor
 * reference is null, so a late notification raises a NullPointerException, which is logged as a
 * warning instead of propagating; the owner reference stays set.
 */
package hms.gui.calib;

import hms.model.basin.BasinListenerAdapter;
import hms.model.basin.BasinModel;

import java.util.logging.Level;
import java.util.logging.Logger;

class CalibBasinListener extends BasinListenerAdapter {
    public CalibBasinListener(final CalibEditor owner, final CalibEditor editor, BasinModel basin) {
        super(basin);
        this.owner = owner;
        this.editor = editor;
    }

    @Override
    public void dispose() {
        super.dispose();
        this.editor = null;
    }

    // Refreshes the editor.
    @Override
    public void onRun() {
        try {
            editor.refresh();
        } catch (NullPointerException ex) {
            Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage);
        }
    }

    final CalibEditor owner;
    private CalibEditor editor;
}
