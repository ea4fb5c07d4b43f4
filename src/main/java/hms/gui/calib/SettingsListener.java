package hms.gui.calib;

import hms.Hms;
import hms.model.ProgramSettingsAdapter;

/**
 * Shows the rows of the forecast calibration dialog again when the number of decimals shown
 * changes.
 */
class SettingsListener extends ProgramSettingsAdapter {

    final ForecastCalibDialog owner;
    private ForecastCalibDialog dialog;

    SettingsListener(ForecastCalibDialog owner, ForecastCalibDialog dialog) {
        super(Hms.hmsEngine().programSettings());
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void close() {
        super.close();
        dialog = null;
    }

    @Override
    public void decimalsChanged(int decimals) {
        if (dialog != null) {
            dialog.refreshItems();
        }
    }
}
