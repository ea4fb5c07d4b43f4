package hms.tasks;

import hms.Hms;
import hms.gui.RunDialog;
import hms.fileutil.TaskExecutor;

import java.awt.Point;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

/**
 *  Task that dispatches the RunDialog for a Run element.
 *  First, a removal task is run for the Run element.
 *  Second, the dialog is opened for the Run element.
 *  Third, an insert task is run and the dialog's run is disabled if it fails.
 */
public class RunDialogTask implements Callable {
    String runName;
    private String description;
    private boolean overwrite;

    public RunDialogTask(String runName, String description) {
        this.runName = runName;
        this.description = description;
        overwrite = false;
    } // RunDialogTask()

    public void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
    }


    public Integer execute() throws Exception {
        int cx, cy;
        if (Hms.hmsFrame() != null) {
            Point point = Hms.hmsFrame().getLocation();
            cx = (int) point.getX();
            cy = (int) point.getY();
        } else {
            cx = 250;
            cy = 250;
        }
        Point mainLocation = new Point(cx, cy);

        // First, delete any existing Run elements
        Future runRemove = TaskExecutor.submit(new RunRemoveTask(this.runName));
        try {
            // Removal errors and interruption are swallowed, so the dialog is still opened
            // afterward.
            runRemove.get();
        } catch (InterruptedException | ExecutionException ignore) {} // catch

        // Second, open the dialog for the Run element
        AtomicReference<RunDialog> result = new AtomicReference<>();
        // Blocks until RunDialogOpener has finished on the event dispatch thread, so the dialog is
        // available for the insert step. Must not be called from that thread.
        SwingUtilities.invokeAndWait(new RunDialogOpener(this, mainLocation, result));

        // Third, insert elements based on the dialog values and disable run on failure
        Future runInsert = TaskExecutor.submit(new RunInsertTask(this.runName, this.description, this.overwrite));
        try {
            Integer integer = (Integer) runInsert.get();
            // Negative insert results disable Run on the open dialog.
            if (integer < 0) {
                RunDialog dialog = result.get();
                dialog.disableRun();// disable Run.
            }
        } catch (InterruptedException | ExecutionException e) {
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            // A failed insert also disables Run on the open dialog.
            RunDialog dialog = result.get();
            dialog.disableRun();
        }

        // Returns 0 even when the insert failed.
        return new Integer(0);
    } // execute()

    @Override
    public Object call() throws Exception { return execute(); } // call

} // RunDialogTask
