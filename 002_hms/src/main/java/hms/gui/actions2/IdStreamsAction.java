/*
 * Menu action that starts the identify-streams task for the current basin. When the basin's stream
 * network reports unidentified streams, the user is first asked to continue or cancel. Cancelling
 * or closing the prompt ends the action. Otherwise the task is built with the basin proxy and
 * handed to TaskExecutor.
 */
package hms.gui.actions2;

import hms.Hms;
import hms.IconResources;
import hms.Messages;
import hms.model.basin.Basin;
import hms.model.basin.BasinModel;
import hms.model.data.ModelRegistry;
import hms.fileutil.TaskExecutor;
import hms.tasks.IdentifyStreamsTask;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

class IdStreamsAction extends AbstractAction {

    /**
     * Constructs a <code>IdStreamsAction</code>.
     */
    IdStreamsAction() {
        super(Messages.get("GS_IdStreams_L"), IconResources.get("EX_Basin"));
    }

    /**
     * Invoked when an action occurs.
     *
     * @param e The action event.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        BasinModel basinProxy = ModelRegistry.getBasin();
        // With no current basin there is nothing to process, so the action returns before any
        // dialog appears.
        if (basinProxy == null) {
            return;
        }
        // getModel is paired with the release in the finally block, which runs on every exit from
        // the try, including the early return on cancel.
        Basin basin = basinProxy.getModel();
        try {

            // Warn user if we will overwrite existing stream ids
            if (basin.getNetwork().getStreams().hasUnidentifiedStreams()) {

                // Prompt user
                String message = Messages.get("GS_IdStreams_Message");
                String title = Messages.get("GS_IdStreams_Title");
                Object[] options = new Object[]
                {
                    Messages.get("GS_IdStreams_Continue"),
                    Messages.get("GS_IdStreams_Cancel")
                };
                // Cancel (options[1]) is the default button, so pressing Enter cancels.
                int result = JOptionPane.showOptionDialog(Hms.hmsFrame(),
                                                          message,
                                                          title,
                                                          JOptionPane.DEFAULT_OPTION,
                                                          JOptionPane.QUESTION_MESSAGE,
                                                          null,
                                                          options,
                                                          options[1]);

                // Check response
                switch (result) {
                    // -1 is JOptionPane.CLOSED_OPTION (the dialog was dismissed) and 1 is the
                    // index of Cancel. Index 0, Continue, leaves the switch and runs the task.
                    case -1:
                    case 1:
                        return;
                }
            }
        } finally {
            basinProxy.release();
        }

        // Execute the task
        IdentifyStreamsTask task = new IdentifyStreamsTask(Hms.hmsFrame());
        // The task is given the proxy, not the Basin, after the release above.
        task.setBasin(basinProxy);
        TaskExecutor.execute(task);
    }

}
