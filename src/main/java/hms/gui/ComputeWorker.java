package hms.gui;

import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.SwingWorker;

/**
 * Runs the terrain reconditioning of the wizard off the event thread while its modal status
 * dialog shows the progress; the status dialog is closed when the work ends, whether it wrote the
 * reconditioned terrain or failed.
 */
class ComputeWorker extends SwingWorker<Void, Void> {

    private static final Logger LOGGER = Logger.getLogger(ComputeWorker.class.getName());

    final TerrainReconditionerWizard wizard;

    final JDialog statusDialog;

    ComputeWorker(TerrainReconditionerWizard wizard, JDialog statusDialog) {
        this.wizard = wizard;
        this.statusDialog = statusDialog;
    }

    @Override
    protected Void doInBackground() {
        wizard.generateTerrain();
        return null;
    }

    @Override
    protected void done() {
        try {
            get();
        } catch (InterruptedException | ExecutionException ex) {
            LOGGER.log(Level.SEVERE, ex, ex::getMessage);
        }
        statusDialog.dispose();
    }
}
