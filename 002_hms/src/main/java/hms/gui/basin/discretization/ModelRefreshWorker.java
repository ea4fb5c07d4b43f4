package hms.gui.basin.discretization;

import hms.Hms;

import javax.swing.SwingWorker;

/**
 * Model refresh {@link SwingWorker}.
 */
class ModelRefreshWorker extends SwingWorker<Void,Void> {

    final WindowCloseListener worker;

    ModelRefreshWorker( WindowCloseListener worker ) {
        this.worker = worker;
    }

    /**
     * Runs the refresh steps in this order: close, select, detach all of the view's presenters,
     * refresh the basin, then show the view again.
     */
    protected Void compute() {
        worker.closeHandler.close();
        worker.selector.select();
        worker.view.presenter.detachAll();
        worker.basinRef.refresh();
        Hms.hmsDialogManager().show(worker.view);
        return null;
    }

    @Override
    protected Void doInBackground() throws Exception {
        return compute();
    }
}
