package hms.gui.calib;

import java.awt.Component;

/**
 * Shows each row of the forecast calibration dialog again from its parameter.
 */
class RefreshItemsAction implements Runnable {

    final ForecastCalibDialog dialog;

    RefreshItemsAction(ForecastCalibDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        if (dialog.itemPanel == null) {
            return;
        }
        for (Component c : dialog.itemPanel.getComponents()) {
            if (c instanceof ItemRowPanel row) {
                row.reset();
            }
        }
    }
}
