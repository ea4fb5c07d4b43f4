/*
 * Menu action that runs the sink-fill task on the current basin. If this basin's sink output file
 * already exists, a continue-or-cancel prompt comes first, with Cancel as the default button.
 * Otherwise the task runs straight away.
 */
package hms.gui.actions2;

import hms.Hms;
import hms.IconResources;
import hms.Messages;
import hms.model.basin.BasinModel;
import hms.model.data.ModelRegistry;
import hms.model.data.DataComparators;
import hms.fileutil.TaskExecutor;
import hms.tasks.SinkFillTask;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * Processes sinks for the current basin.
 */
class ProcessSinksAction extends AbstractAction {

    /**
     * Constructs a <code>ProcessSinksAction</code>.
     */
    ProcessSinksAction() {
        super(Messages.get("GS_ProcessSinks_L"), IconResources.get("EX_Basin"));
    }

    /**
     * Invoked when an action occurs.
     *
     * @param e The action event.
     */
    @Override
    public void actionPerformed(ActionEvent e) {

        // getName is called on the proxy without a null check, so a current basin must exist when
        // this action fires.
        BasinModel basinProxy = ModelRegistry.getBasin();
        SinkFillTask task = new SinkFillTask(Hms.hmsFrame());
        String basinName = basinProxy.getName();
        // The path is joined with File.separator: the data directory, then the basin name as a
        // subfolder, then the sink file name.
        Path animationPath = Paths.get(DataComparators.getDataDirectory() + File.separator + basinName + File.separator + DataComparators.getSinkFileName());
        if (Files.exists(animationPath)) {
            String message = Messages.get("GS_ProcessSinks_Warning");
            String title = Messages.get("GS_ProcessSinks_L");
            Object[] options = new Object[]{
                Messages.get("GS_ProcessSinks_Continue"),
                Messages.get("GS_ProcessSinks_Cancel")
            };
            int result = JOptionPane.showOptionDialog(Hms.hmsFrame(),
                    message,
                    title,
                    JOptionPane.DEFAULT_OPTION,
                    JOptionPane.QUESTION_MESSAGE,
                    null,
                    options,
                    options[1]);
            switch (result) {
                // Closing the dialog returns -1 and choosing Cancel returns 1. Both return without
                // running the task.
                case -1:
                case 1:
                    return;
                default:
                    // The confirmed path and the no-file path both set the basin and run the task
                    // the same way.
                    task.setBasin(basinProxy);
                    TaskExecutor.execute(task);
            }
        } else {
            task.setBasin(basinProxy);
            TaskExecutor.execute(task);
        }
    }
}
