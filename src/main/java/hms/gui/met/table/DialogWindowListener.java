package hms.gui.met.table;

import hms.Hms;
import hms.model.basin.BasinModel;
import hms.model.met.MetProxy;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Cleans up after a SnowParamDialog once its frame is closed: the model listeners are detached,
 * the filter combos and the table released, the basins loaded for the dialog given back, and the
 * dialog removed from the dialog manager.
 */
class DialogWindowListener extends WindowAdapter {
    final SnowParamDialog dialog;
    final ModelCloseListener closeListener;
    final ModelChangeListener changeListener;
    final MetFilterPanel filterPanel;
    final MetProxy metProxy;

    DialogWindowListener(SnowParamDialog dialog, ModelCloseListener closeListener,
            ModelChangeListener changeListener, MetFilterPanel filterPanel, MetProxy metProxy) {
        this.dialog = dialog;
        this.closeListener = closeListener;
        this.changeListener = changeListener;
        this.filterPanel = filterPanel;
        this.metProxy = metProxy;
    }

    @Override
    public void windowClosed(WindowEvent e) {
        closeListener.close();
        changeListener.release();
        filterPanel.refreshEditors();
        dialog.table.refresh();
        // The basin load tasks add their proxies from worker threads into a synchronized list.
        synchronized (dialog.basinTasks) {
            for (Object proxy : dialog.basinTasks) {
                ((BasinModel) proxy).release();
            }
            dialog.basinTasks.clear();
        }
        Hms.hmsDialogManager().removeDialog(dialog);
    }
}
