package hms.gui.calib;

import hms.Messages;

/**
 * Sets the title of the forecast calibration dialog: the compute and the element shown.
 */
class UpdateTitleAction implements Runnable {

    final ForecastCalibDialog dialog;

    UpdateTitleAction(ForecastCalibDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        String element = dialog.currentSeries != null ? dialog.currentSeries.getName() : "";
        dialog.setTitle(Messages.getString("ForecastCalibEditor_Title") + " - " + element);
    }
}
