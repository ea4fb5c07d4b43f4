/*
 * Menu action that runs ReverseReachTask in the current basin on the single selected element,
 * which is identified by name.
 */
package hms.gui.actions2;

import hms.IconResources;
import hms.Messages;
import hms.model.basin.BasinModel;
import hms.model.data.ModelRegistry;
import hms.fileutil.TaskExecutor;
import hms.task.gis.ReverseReachTask;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ReverseReachAction extends AbstractAction {

    /**
     * Constructs an <code>ReverseReachAction</code>.
     */
    ReverseReachAction() {
        super(Messages.get("GS_Reverse_L"), IconResources.get("EX_Basin"));
    }

    /**
     * Invoked when an action occurs.
     *
     * @param e The action event.
     */
    @Override
    public void actionPerformed(ActionEvent e) {

        String[] selectedElements = ModelRegistry.getSelectedNames();
        // Exactly one selected name is required. Any other count, or a null array, makes the
        // action do nothing.
        if (selectedElements != null && selectedElements.length == 1) {

            // Execute the task
            BasinModel basinProxy = ModelRegistry.getBasin();
            // The task receives only the name. The basin is supplied separately through setBasin.
            ReverseReachTask task = new ReverseReachTask(selectedElements[0]);
            task.setBasin(basinProxy);
            TaskExecutor.execute(task);
        }
    }
}
