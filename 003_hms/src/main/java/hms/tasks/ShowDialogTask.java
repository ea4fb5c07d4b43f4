package hms.tasks;

import hms.Hms;
import hms.fileutil.TaskExecutor;
import hms.gui.DataDialog;

import java.awt.Point;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * Runs a preparing task for a named dialog and shows a data dialog near the main frame. It then
 * runs the data task and redisplays the dialog if that task fails.
 */
public class ShowDialogTask implements Callable
{
    public ShowDialogTask(String name,
            String title)
    {
        this.name = name;
        this.title = title;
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

        Future oper1 = TaskExecutor.submitSingle(new SubTaskAction(name));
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

        // Create the DataDialog on the event dispatch thread
        final AtomicReference<DataDialog> dialogRef =
                new AtomicReference<DataDialog>();
        // invokeAndWait returns only after the runnable has run, so anything it stores in
        // dialogRef is there before the second result is checked. It throws an Error if called on
        // the event dispatch thread.
        SwingUtilities.invokeAndWait(new DialogRunnable(this, point, dialogRef));

        Future oper2 = TaskExecutor.submitSingle(
                new DataTaskAction(name, title, flag)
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

    String name;            // dialog name
    private String title;   // dialog title
    private boolean flag;
}   // end of ShowDialogTask class
