package hms.gui.calib;

import hms.model.BasinChangeListener;
import hms.model.basin.BasinSeries;

/**
 * The element the forecast calibration dialog shows: its name follows a rename, and the dialog's
 * title with it.
 */
class CurrentSeries extends BasinChangeListener {

    final ForecastCalibDialog owner;
    private ForecastCalibDialog dialog;
    private String name;

    CurrentSeries(ForecastCalibDialog owner, ForecastCalibDialog dialog, BasinSeries series) {
        super(series.getElement());
        this.owner = owner;
        this.dialog = dialog;
        this.name = series.getElement().getName();
    }

    String getName() {
        return name;
    }

    @Override
    public void dispose() {
        super.dispose();
        dialog = null;
    }

    @Override
    public void onNameChange(String oldName, String newName) {
        name = newName;
        if (dialog != null) {
            dialog.updateTitle();
        }
    }
}
