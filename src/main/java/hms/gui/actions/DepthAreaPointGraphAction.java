/*
 * Opens the results view keyed DepthAreaPointGraph for the current compute; the chosen point comes
 * from the names selected in the model registry when the item is clicked.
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
 * Results > Select Point > Graph of the selected analysis point.
 */
public class DepthAreaPointGraphAction extends AbstractAction {

    public DepthAreaPointGraphAction() {
        super(Messages.getString("RM_Daa_PointGraph_L"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        ComputeResult result = ModelRegistry.getCurrentCompute();
        // Does nothing without a current compute.
        if (result == null) {
            return;
        }
        // Those names reach the dialog manager as a fixed-size list view of the registry's array.
        Hms.hmsDialogManager().showResults("DepthAreaPointGraph", result.getComponentType(), result.getName(),
                Arrays.asList(ModelRegistry.getSelectedNames()));
    }
}
