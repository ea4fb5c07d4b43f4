/*
 * Runs a batch over depth-area analysis names. For each name it waits for a background load, shows
 * that analysis's dialog on the Swing event thread, then waits for a background compute and marks
 * the dialog failed when the compute returns a negative value or throws. Dialog batch mode stays
 * on for the whole loop and is switched off in finally. Dialogs cascade from the main frame's
 * location, or from (250,250) without a frame.
 */
package hms.tasks;

import hms.Hms;
import hms.gui.DepthAreaDialog;
import hms.fileutil.TaskExecutor;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * A task that processes multiple depth-area analyses in turn in the
 * background and displays a dialog for each of them.
 *
 */

public class ImportAllTask implements Callable
{

    private List<String> names;

    private boolean replace;

    public ImportAllTask(List<String> names)
    {
        // Copies the caller's list so later changes to it do not alter the batch.
        this.names = new ArrayList<>();
        this.names.addAll(names);
        this.replace = false;
    }

    public void setReplace(boolean replace)
    {
        this.replace = replace;
    }

    public Integer importAll()
        throws Exception
    {
    	int x, y;
        if (Hms.hmsFrame() != null) {
        	Point point = Hms.hmsFrame().getLocation();
        	x = point.x;
        	y = point.y;
        } else {
            x = 250;
            y = 250;
        }

        Point point = new Point(x, y);
        Future<Integer> future;

        Hms.hmsDialogManager().setBatchMode(true);

        try {
            for (int i = 0; i < names.size(); i++) {
                final String name = names.get(i);


                future = TaskExecutor.submitSingle(new DepthAreaLoadTask( name));
                try {
                    // Load failures and interrupts are only logged; the loop still shows the
                    // dialog and runs the compute for that name.
                    future.get();
                } catch (InterruptedException e) {
                	Thread.currentThread().interrupt();
                	Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
                } catch (ExecutionException e) {
                	Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
                }

                // cascade the dialogs, starting a new column every ten
                double offset = (i + 1)/10.0;
                // Reduces (i+1)/10 into (0,1], so i=0 gives offsetY 25, i=9 gives 250, and i=10
                // wraps back to 25 while offsetX grows to 25, starting a new column.
                while (offset > 1) {
                    offset--;
                }

                final int offsetY = (int)(250 * offset);
                final int offsetX = 25*(i/10);
                final boolean last = (i == names.size() - 1);


                final AtomicReference<DepthAreaDialog> result = new AtomicReference<>();

                // Blocks until the dialog exists, so result holds it before the compute is
                // submitted and before any reportFailure call.
                SwingUtilities.invokeAndWait(new DepthAreaDialogTask(  this, name, point, offsetX, offsetY, last, result));



                future = TaskExecutor.submitSingle(
                    new DepthAreaComputeTask(name, replace));
                try {
                    int success = future.get();
                    if (success < 0) {
                        result.get().reportFailure();
                    }
                } catch (InterruptedException e) {
                	Thread.currentThread().interrupt();
                	Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
                	result.get().reportFailure();
                	// An interrupt during the compute stops the remaining names, unlike an
                	// interrupt during the load.
                	break;
                } catch (ExecutionException e) {
                	Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
                	result.get().reportFailure();
                }
            }
        } finally {
            Hms.hmsDialogManager().setBatchMode(false);
        }

        return 0;
    }

	@Override
	public Object call() throws Exception
	{
		return importAll();
	}
}

// end of file
