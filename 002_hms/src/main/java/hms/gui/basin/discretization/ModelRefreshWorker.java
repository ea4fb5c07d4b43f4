/*
 * From the SwingWorker background thread, closes, selects and detaches the presenter on the event
 * thread, then refreshes the basin reference off that thread, then shows the view again on the
 * event thread.
 */
package hms.gui.basin.discretization;

import hms.Hms;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * Model refresh {@link SwingWorker}.
 */
class ModelRefreshWorker extends SwingWorker<Void,Void> {

    final WindowCloseListener worker;

    ModelRefreshWorker( WindowCloseListener worker ) {
        this.worker = worker;
    }

    protected Void compute() {
        onEdt(() -> {
            worker.closeHandler.close();
            worker.selector.select();
            worker.view.presenter.detachAll();
        });
        worker.basinRef.refresh();
        onEdt(() -> Hms.hmsDialogManager().show(worker.view));
        return null;
    }

    private static void onEdt(Runnable r) {
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
            return;
        }
        try {
            SwingUtilities.invokeAndWait(r);
        } catch (InterruptedException e) {
            // An interrupt restores the flag and returns before the task has finished, and compute
            // carries on with its next step.
            Thread.currentThread().interrupt();
        } catch (InvocationTargetException e) {
            // Unchecked causes are rethrown as they are and checked ones are wrapped; from
            // doInBackground they are held by the SwingWorker and reported by get.
            Throwable c = e.getCause();
            if (c instanceof RuntimeException) throw (RuntimeException) c;
            if (c instanceof Error) throw (Error) c;
            throw new RuntimeException(c);
        }
    }

    @Override
    protected Void doInBackground() throws Exception {
        return compute();
    }
}
