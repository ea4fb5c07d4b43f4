/*
 * Builds a single DeleteCommand from the names selected in the model registry and queues it on the
 * task executor.
 */
package hms.gui.actions;

import hms.Hms;
import hms.Messages;
import hms.fileutil.TaskExecutor;
import hms.io.commands.DeleteCommand;
import hms.model.data.ModelRegistry;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Edit > Delete: removes the selected elements from the current basin away from the event thread.
 */
public class DeleteElementsAction extends AbstractAction {

    public DeleteElementsAction() {
        super(Messages.getString("ED_Delete_L"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String[] names = ModelRegistry.getSelectedNames();
        // A null or empty selection returns before any command is built, so nothing is queued.
        if (names == null || names.length == 0) {
            return;
        }
        DeleteCommand command = new DeleteCommand();
        for (String name : names) {
            command.addElement(name);
        }
        // One command carries every name and is submitted once, rather than once per element.
        TaskExecutor.submitSingle(command);
    }
}
