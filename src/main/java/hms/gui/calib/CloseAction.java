package hms.gui.calib;

import hms.gui.OpenWindow;

/**
 * Closes the forecast calibration dialog: its listeners stop, its result windows close, the basin
 * it holds is given back and the dialog goes away.
 */
class CloseAction implements Runnable {

    final ForecastCalibDialog dialog;

    CloseAction(ForecastCalibDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        if (!dialog.isDisplayable() && dialog.basinWatcher == null) {
            return;
        }
        if (dialog.basinWatcher != null) {
            dialog.basinWatcher.close();
            dialog.basinWatcher = null;
            // the dialog's own hold on the basin (BasinModel.getBasin)
            dialog.basin.release();
        }
        if (dialog.runListener != null) {
            dialog.runListener.dispose();
            dialog.runListener = null;
        }
        if (dialog.calibListener != null) {
            dialog.calibListener.dispose();
            dialog.calibListener = null;
        }
        dialog.basinDefListener.dispose();
        dialog.settingsListener.close();
        dialog.engineListener.close();
        dialog.programListener.close();
        if (dialog.currentSeries != null) {
            dialog.currentSeries.dispose();
            dialog.currentSeries = null;
        }
        for (SegmentPanel panel : dialog.segmentPanels) {
            panel.dispose();
        }
        dialog.segmentPanels.clear();
        for (OpenWindow window : dialog.openWindows) {
            window.close();
        }
        dialog.openWindows.clear();
        dialog.dispose();
    }
}
