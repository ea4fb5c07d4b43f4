/*
 * Opens the results view keyed DepthAreaGraph for the current compute, passing its component type
 * and name plus the names selected in the model registry.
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
 * Results > Depth-Area Graph of the current depth-area analysis.
 */
public class DepthAreaGraphAction extends AbstractAction {

    public DepthAreaGraphAction() {
        super(Messages.getString("RM_Daa_Graph_L"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        ComputeResult result = ModelRegistry.getCurrentCompute();
        // Does nothing without a current compute.
        if (result == null) {
            return;
        }
        // The selected names are passed as a fixed-size list backed by the registry's array.
        Hms.hmsDialogManager().showResults("DepthAreaGraph", result.getComponentType(), result.getName(),
                Arrays.asList(ModelRegistry.getSelectedNames()));
    }
}
