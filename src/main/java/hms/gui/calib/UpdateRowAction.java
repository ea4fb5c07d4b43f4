package hms.gui.calib;

import hms.model.basin.BasinSegment;

import java.awt.Component;

/**
 * Shows the row at the given position of the forecast calibration dialog from the parameter
 * given, when that row is the parameter's.
 */
class UpdateRowAction implements Runnable {

    final ForecastCalibDialog dialog;
    final BasinSegment segment;
    final int index;

    UpdateRowAction(ForecastCalibDialog dialog, BasinSegment segment, int index) {
        this.dialog = dialog;
        this.segment = segment;
        this.index = index;
    }

    @Override
    public void run() {
        if (dialog.itemPanel == null || index < 0 || index >= dialog.itemPanel.getComponentCount()) {
            return;
        }
        Component c = dialog.itemPanel.getComponent(index);
        if (c instanceof ItemRowPanel row && row.getSegment().getName().equals(segment.getName())) {
            row.reset();
        }
    }
}
