package hms.gui;

import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingWorker;

/**
 * Runs the auto-forecast wizard's import (download, conversion to the store, met model and
 * forecast) away from the event thread. A failed download or import reaches the wizard as the
 * import job's "error" event.
 */
class ProcessingWorker extends SwingWorker<Void, Void> {

    private static final Logger LOGGER = Logger.getLogger(ProcessingWorker.class.getName());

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
            LOGGER.log(Level.SEVERE, ex, ex::getMessage);
        }
    }
}
