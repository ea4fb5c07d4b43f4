package hms.gui.calib;

import hms.model.basin.BasinSegment;

import java.awt.Component;

/**
 * Shows the row of one parameter of the forecast calibration dialog again from the parameter.
 */
class RefreshRowAction implements Runnable {

    final ForecastCalibDialog dialog;
    final BasinSegment segment;

    RefreshRowAction(ForecastCalibDialog dialog, BasinSegment segment) {
        this.dialog = dialog;
        this.segment = segment;
    }

    @Override
    public void run() {
        if (dialog.itemPanel == null) {
            return;
        }
        for (Component c : dialog.itemPanel.getComponents()) {
            if (c instanceof ItemRowPanel row && row.getSegment().getName().equals(segment.getName())) {
                row.reset();
            }
        }
    }
}
