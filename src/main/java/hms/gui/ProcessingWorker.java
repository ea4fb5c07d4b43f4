package hms.gui;

import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

/**
 * Runs the auto-forecast wizard's import (download, conversion to the store, met model and
 * forecast) away from the event thread.
 */
class ProcessingWorker extends SwingWorker<Void, Void> {

    final AutoForecastWizard wizard;

    ProcessingWorker(AutoForecastWizard wizard) {
        this.wizard = wizard;
    }

    @Override
    protected Void doInBackground() {
        wizard.runForecast();
        return null;
    }

    @Override
    protected void done() {
        try {
            get();
        } catch (InterruptedException | ExecutionException ex) {
            // the import failed: the message list and the wizard say so, and the wizard can go back
            wizard.importFailed(ex.getCause() != null ? ex.getCause() : ex);
        }
    }
}
