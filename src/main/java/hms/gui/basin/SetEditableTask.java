/*
 * Carries a kinematic wave reach panel and a flag, so that one run turns all thirteen of the
 * panel's input controls on or off together.
 */
package hms.gui.basin;

import javax.swing.JComponent;

/** Enables the kinematic wave reach's fields when the basin may be saved, on the event thread. */
class SetEditableTask implements Runnable {

    final KinematicReachPanel panel;
    final boolean editable;

    SetEditableTask(KinematicReachPanel panel, boolean editable) {
        this.panel = panel;
        this.editable = editable;
    }

    @Override
    public void run() {
        // A panel disposed after this task was queued is skipped, and its controls keep their
        // state.
        if (panel.disposed) {
            return;
        }
        for (JComponent field : new JComponent[] { panel.initMethodBox,
                panel.initDischargeField, panel.lengthField, panel.slopeField, panel.manningField,
                panel.subreachSpinner, panel.indexMethodBox, panel.flowField, panel.celerityField,
                panel.invertField, panel.shapeBox, panel.dimensionField, panel.sideField }) {
            field.setEnabled(editable);
        }
    }
}
