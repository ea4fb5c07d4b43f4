/*
 * Watches a basin for a CalibEditor. A change to the element the owner is editing refreshes the
 * whole editor, and a recalculation refreshes only its results. Dispose clears the editor, so
 * later events end in a caught NullPointerException that is logged as a warning.
 */
package hms.gui.calib;

import hms.model.basin.Basin;
import hms.model.basin.BasinElement2;
import hms.model.basin.ListenerBase;

import java.util.logging.Level;
import java.util.logging.Logger;

class CalibModelListener extends ListenerBase {
    public CalibModelListener(final CalibEditor owner, final CalibEditor editor, Basin basin) {
        super(basin);
        this.owner = owner;
        this.editor = editor;
    }

    @Override
    public void dispose() {
        super.dispose();
        editor = null;
    }

    @Override
    public void onModelChanged(final BasinElement2 changedElement) {
        try {
            // Changes to other elements are skipped, as are changes reported while the element is
            // still updating, so the refresh sees a settled element. A null editedRun on the owner
            // also lands in the NullPointerException handler.
            if (!owner.editedRun.equals(changedElement)) return;
            if (changedElement.isUpdating()) return;
            editor.refresh();
        } catch (NullPointerException ex) {
            Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage);
        }
    }

    @Override
    public void onRecalc(int totalRunTime) {
        try {
            editor.refreshResults();
        } catch (NullPointerException ex) {
            Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage);
        }
    }

    final CalibEditor owner;
    private CalibEditor editor;
}
