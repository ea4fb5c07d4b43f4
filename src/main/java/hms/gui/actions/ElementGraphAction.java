package hms.gui.actions;

import hms.Hms;
import hms.Messages;
import hms.model.data.ModelRegistry;
import hms.model.element.ComputeResult;
import java.util.Arrays;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Results > Element Graph of the selected elements for the current compute.
 */
public class ElementGraphAction extends AbstractAction {

    public ElementGraphAction() {
        super(Messages.getString("RM_ElementGraph_L"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        ComputeResult result = ModelRegistry.getCurrentCompute();
        // Does nothing without a current compute.
        if (result == null) {
            return;
        }
        Hms.hmsDialogManager().showResults("Graph", result.getComponentType(), result.getName(),
                Arrays.asList(ModelRegistry.getSelectedNames()));
    }
}
