package hms.gui.calib;

import hms.model.basin.Basin;
import hms.model.basin.BasinElement2;
import hms.model.basin.ListenerBase;

/**
 * Keeps the element list of the forecast calibration dialog in step with its basin: an element
 * added or removed refreshes the list.
 */
class BasinDefListener extends ListenerBase {

    final ForecastCalibDialog owner;
    private ForecastCalibDialog dialog;

    BasinDefListener(ForecastCalibDialog owner, ForecastCalibDialog dialog, Basin basin) {
        super(basin);
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void dispose() {
        super.dispose();
        dialog = null;
    }

    @Override
    public void elementAdded(BasinElement2 element) {
        if (dialog != null) {
            dialog.refreshView();
        }
    }

    @Override
    public void elementRemoved(BasinElement2 element) {
        if (dialog != null) {
            dialog.refreshView();
        }
    }
}
