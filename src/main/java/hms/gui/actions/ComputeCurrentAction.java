package hms.gui.actions;

import hms.Hms;
import hms.Messages;
import hms.fileutil.TaskExecutor;
import hms.model.data.ModelRegistry;
import hms.model.element.ComputeResult;
import hms.tasks.LocationDialogTask;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Compute > Compute the current compute (run, trial, depth-area analysis, forecast or uncertainty
 * analysis) away from the event thread.
 */
public class ComputeCurrentAction extends AbstractAction {

    public ComputeCurrentAction() {
        super(Messages.getString("CO_ComputeCurrent_L"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        ComputeResult result = ModelRegistry.getCurrentCompute();
        if (result == null || Hms.hmsEngine().project() == null) {
            return;
        }
        // the editor shown below the explorer applies its edits first, as before File > Save
        Hms.hmsFrame().getExplorer().applyEditor();
        // the compute computes with its compute window (003's LocationDialogTask), away from the event thread
        TaskExecutor.submit(new LocationDialogTask(result.getComponentType().name(), result.getName(),
                result.getName()));
    }
}
