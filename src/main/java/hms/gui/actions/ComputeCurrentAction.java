package hms.gui.actions;

import hms.Hms;
import hms.Messages;
import hms.copy.CountTask;
import hms.fileutil.TaskExecutor;
import hms.model.data.ModelRegistry;
import hms.model.element.ComponentType;
import hms.model.element.ComputeResult;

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
        // CountTask's kinds: 0 run, 1 optimization trial, 2 depth-area analysis, 3 forecast.
        int kind;
        ComponentType type = result.getComponentType();
        if (type == ComponentType.RUN) {
            kind = 0;
        } else if (type == ComponentType.TRIAL) {
            kind = 1;
        } else if (type == ComponentType.DEPTH_AREA) {
            kind = 2;
        } else if (type == ComponentType.FORECAST) {
            kind = 3;
        } else if (type == ComponentType.MONTE_CARLO) {
            // an uncertainty analysis computes its samples through the 003 task
            TaskExecutor.submitSingle(new hms.tasks.MonteCarloRunTask(result.getName())::call);
            return;
        } else {
            return;
        }
        TaskExecutor.submitSingle(new CountTask(Hms.hmsEngine().project(), result.getName(), kind));
    }
}
