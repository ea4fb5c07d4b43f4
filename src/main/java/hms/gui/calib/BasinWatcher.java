/*
 * Ties the forecast calibration dialog to its basin model, so that a close request on the model
 * closes the dialog.
 */
package hms.gui.calib;

import hms.model.basin.BasinCloser;
import hms.model.basin.BasinModel;

/**
 * Closes the forecast calibration dialog when its basin model closes.
 */
class BasinWatcher extends BasinCloser {

    final ForecastCalibDialog owner;
    private ForecastCalibDialog dialog;

    BasinWatcher(ForecastCalibDialog owner, ForecastCalibDialog dialog, BasinModel model) {
        super(model);
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onCloseRequested() {
        if (dialog != null) {
            dialog.close();
        }
    }

    @Override
    public void close() {
        super.close();
        // Cleared after the base close, so any close request that arrives afterwards finds null
        // and leaves the dialog alone.
        dialog = null;
    }
}
