/*
 * Menu action that merges the selected basin elements by handing a MergeElementsTask to
 * TaskExecutor.
 */
package hms.gui.actions2;

import hms.IconResources;
import hms.Messages;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinElement4;
import hms.model.basin.BasinModel;
import hms.model.data.ModelRegistry;
import hms.fileutil.TaskExecutor;
import hms.tasks.MergeElementsTask;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class MergeElementsAction extends AbstractAction {

    /**
     * Constructs an <code>MergeElementsAction</code>.
     */
    MergeElementsAction() {
        super(Messages.get("GS_Merge_L"), IconResources.get("EX_Basin"));
    }

    /**
     * Invoked when an action occurs.
     *
     * @param e The action event.
     */
    @Override
    public void actionPerformed(ActionEvent e) {

        BasinElement4[] selectedElements = ModelRegistry.getSelectedBasins();
        // Exactly two selected elements are required. With a null selection, or with none, one, or
        // three or more elements, the action does nothing and shows no message.
        if (selectedElements != null && selectedElements.length == 2) {

            // Execute the task
            BasinModel basinProxy = ModelRegistry.getBasin();
            // The selection array is passed as read, together with the current basin proxy.
            TaskExecutor.execute(new MergeElementsTask(basinProxy,
                                                        selectedElements));
        }
    }
}
