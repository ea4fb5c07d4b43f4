package hms.gui.basintable;

import hms.Hms;

import javax.swing.SwingWorker;

/**
 * Close cleanup, run on the event thread once the worker is done. The steps run in order: refresh
 * the filter panel, detach the row listeners, release the basin proxy, then unregister the dialog.
 */
class CloseWorker extends SwingWorker {
    final WindowCloseAdapter adapter;

    CloseWorker(WindowCloseAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    protected Void doInBackground() {
        return null;
    }

    @Override
    protected void done() {
        adapter.adapterFrame.refresh();
        adapter.owner.table.refreshModel();
        adapter.basinProxy.release();
        Hms.hmsDialogManager().unregister(adapter.owner);
    }
}
