package hms.gui.calib;

/**
 * Sets the compute option check box of the forecast calibration dialog.
 */
class RefreshComputeOptionAction implements Runnable {

    final ForecastCalibDialog dialog;
    final boolean compute;

    RefreshComputeOptionAction(ForecastCalibDialog dialog, boolean compute) {
        this.dialog = dialog;
        this.compute = compute;
    }

    @Override
    public void run() {
        if (dialog.computeCheckBox != null) {
            dialog.computeCheckBox.setSelected(compute);
        }
    }
}
