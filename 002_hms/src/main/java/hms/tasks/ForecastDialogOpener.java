/*
 * Shows the dialog for the forecast named by ForecastDialogTask, which runs this on the Swing
 * event thread through invokeAndWait and then takes the dialog from the shared reference to
 * disable Run.
 */
package hms.tasks;

import hms.Hms;
import hms.gui.ForecastDialog;
import hms.model.forecast.Forecast;
import hms.model.data.ModelRegistry;

import java.awt.Point;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Opens the ForecastDialog next to the main location and stores it in the given reference.
 */
 class ForecastDialogOpener implements Runnable {
    final Point position;
    final AtomicReference result;
    final ForecastDialogTask owner;

    ForecastDialogOpener(ForecastDialogTask owner, Point position, AtomicReference result) {
        this.owner = owner;
        this.position = position;
        this.result = result;
    } // ForecastDialogOpener()

    @Override
    public void run() {
        Forecast record = ModelRegistry.getProject().getForecastManager().getForecast(owner.forecastName);
        ForecastDialog dialog = null;
        if (Hms.hmsFrame() != null) {
            dialog = new ForecastDialog(Hms.hmsFrame(), record, owner.alias, Hms.hmsFrame());
        } else {
            dialog = new ForecastDialog(record, owner.alias);
        }
        // Offsets the dialog 50 pixels right and down; a frame at (100, 200) puts it at (150,
        // 250), and with no frame the task's (250, 250) gives (300, 300).
        dialog.setLocation((int) (position.getX() + 50.), (int) (position.getY() + 50.));
        dialog.showDialog();
        // Stored last; the task reads it only after invokeAndWait has returned.
        result.set(dialog);
    } // run
} // ForecastDialogOpener class
