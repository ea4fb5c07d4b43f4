package hms.gui.calib;

import hms.model.ProgramSettings;
import hms.model.ProgramSettingsAdapter;

/**
 * Keeps the compute option check box of the forecast calibration dialog in step with the program
 * settings.
 */
class ProgramListener extends ProgramSettingsAdapter {

    final ForecastCalibDialog owner;
    private ForecastCalibDialog dialog;

    ProgramListener(ForecastCalibDialog owner, ForecastCalibDialog dialog, ProgramSettings settings) {
        super(settings);
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void close() {
        super.close();
        dialog = null;
    }

    @Override
    public void settingsChanged(ProgramSettings settings) {
        if (dialog != null) {
            dialog.refreshComputeOption();
        }
    }
}
