/*
 * Opens the calibration aids results view for the current compute, passing the registry's selected
 * names.
 */
package hms.gui.actions;

import hms.Hms;
import hms.Messages;
import hms.model.data.ModelRegistry;
import hms.model.element.ComputeResult;
import java.util.Arrays;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Compute > Calibration Aids of the current simulation run.
 */
public class CalibrationAidsAction extends AbstractAction {

    /**
     * Unlike the other actions here, the label is passed in by the caller rather than looked up
     * through Messages.
     */
    public CalibrationAidsAction(String name) {
        super(name);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        ComputeResult result = ModelRegistry.getCurrentCompute();
        // Without a current compute, the click is ignored.
        if (result == null) {
            return;
        }
        Hms.hmsDialogManager().showResults("CalibrationAids", result.getComponentType(), result.getName(),
                Arrays.asList(ModelRegistry.getSelectedNames()));
    }
}
