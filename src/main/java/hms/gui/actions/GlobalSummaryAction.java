package hms.gui.actions;

import hms.Hms;
import hms.Messages;
import hms.model.data.ModelRegistry;
import hms.model.element.ComputeResult;
import java.util.List;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Results > Global Summary of the current compute: every element of its basin.
 */
public class GlobalSummaryAction extends AbstractAction {

    public GlobalSummaryAction() {
        super(Messages.getString("RM_GlobalSummary_L"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        ComputeResult result = ModelRegistry.getCurrentCompute();
        // Does nothing without a current compute.
        if (result == null) {
            return;
        }
        // every element of the compute's basin, whatever is selected
        Hms.hmsDialogManager().showResults("GlobalSummary", result.getComponentType(), result.getName(), List.of());
    }
}
