package hms.tasks;

import hms.Hms;
import hms.fileutil.TaskExecutor;
import hms.gui.ProjectDialog;

import java.awt.Point;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * Runs a preparing task for a basin element and shows a project dialog near the main frame. It
 * then runs the project task and redisplays the dialog if that task fails.
 */
public class LocationDialogTask implements Callable
{
    public LocationDialogTask(String basinId,
            String elementId,
            String name)
    {
        this.basinId = basinId;
        this.elementId = elementId;
        this.name = name;
        flag = false;
    }

    public void setFlag(boolean flag)
    {
        this.flag = flag;
    }

    /**
     * Runs the preparing task, shows the dialog near the main frame and
     * redisplays the dialog when the follow-up task fails.
     * 
     * @return    always 0
     * @throws Exception 
     */
    public Integer execute() throws Exception
    {
        int x, y;
        if (Hms.hmsFrame() != null)
        {
            Point p = Hms.hmsFrame().getLocation();
            x = p.x;
            y = p.y;
        }
        else
        {
            // Fallback position used when there is no main frame.
            x = 250;
            y = 250;
        }

        Point point = new Point(x, y);

        Future oper1 = TaskExecutor.submitSingle(new BasinTaskAction(basinId,
                elementId));
        try
        {
            // Blocks until the preparing task finishes, so the dialog appears only after it.
            // Failures are logged and the dialog is still shown.
            oper1.get();
        }
        catch (InterruptedException ex)
        {
            Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage);
        }
        catch (ExecutionException ex)
        {
            Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage);
        }

        // Create the ProjectDialog on the event dispatch thread
        final AtomicReference<ProjectDialog> dialogRef =
                new AtomicReference<ProjectDialog>();
        // invokeAndWait returns only after the runnable has run, so anything it stores in
        // dialogRef is there before the second result is checked. It throws an Error if called on
        // the event dispatch thread, so execute must run on another thread.
        SwingUtilities.invokeAndWait(new LocationRunnable(this, point, dialogRef));

        Future oper2 = TaskExecutor.submitSingle(
                new ProjectTaskAction(basinId, elementId, name, flag)
        );

        try
        {
            // A negative result triggers a redisplay. Exceptions from this task are swallowed, and
            // execute still returns 0.
            int result = (int) oper2.get();

            // If the task failed then the dialog is redisplayed.
            if (result < 0)
                (dialogRef.get()).redisplay();
        }
        catch (InterruptedException ex)
        {
            // on exception, do nothing
        }
        catch (ExecutionException ex)
        {
            // on exception, do nothing
        }

        return 0;
    }

    // Method inherited from the Callable interface.
    @Override
    public Object call() throws Exception
    {
        return execute();
    }

    String basinId, elementId;  // internal basin and element IDs
    private String name;        // element name
    private boolean flag;
}   // end of LocationDialogTask class
