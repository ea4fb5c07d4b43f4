package hms.tasks;

import hms.Hms;
import hms.gui.ForecastDialog;
import hms.fileutil.TaskExecutor;

import java.awt.Point;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

/**
 *  Task that dispatches the ForecastDialog for a Forecast element.
 *  First, a removal task is run for the Forecast element.
 *  Second, the dialog is opened for the Forecast element.
 *  Third, an insert task is run and the dialog's run is disabled if it fails.
 */
public class ForecastDialogTask implements Callable {
    String forecastName;
    String alias;
    private String source;
    private boolean overwrite;


    public ForecastDialogTask(String forecastName, String alias, String source) {
        this.forecastName = forecastName;
        this.alias = alias;
        this.source = source;
        overwrite = false;
    } // ForecastDialogTask()

    public void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
    } //setOverwrite


    public Integer execute() throws Exception {
        int cx, cy;
        if (Hms.hmsFrame() != null) {
            Point point = Hms.hmsFrame().getLocation();
            cx = (int) point.getX();
            cy = (int) point.getY();
        } else {
            // Fallback origin when there is no main frame.
            cx = 250;
            cy = 250;
        }
        Point mainLocation = new Point(cx, cy);

        // First, delete any existing Forecast elements; the alias names the forecast (the dialog
        // finds it by it), not paired data to delete with it
        Future forecastRemove = TaskExecutor.submit(new ForecastRemoveTask(this.forecastName, null));
        try {
            // The dialog opens even if the removal failed or was interrupted. The interrupt status
            // is not restored.
            forecastRemove.get();
        } catch (InterruptedException | ExecutionException ignore) {} // catch

        // Second, open the dialog for the Forecast element
        AtomicReference<ForecastDialog> result = new AtomicReference<>();
        // invokeAndWait blocks until the opener has run on the event dispatch thread, so the
        // dialog reference is set before the insert starts. It throws if called from the event
        // dispatch thread itself. An opener failure propagates out of execute.
        SwingUtilities.invokeAndWait(new ForecastDialogOpener(this, mainLocation, result));

        // Third, insert elements based on the dialog values and disable run on failure
        Future forecastInsert = TaskExecutor.submit(new ForecastInsertTask(this.forecastName, this.alias, this.source, this.overwrite));
        try {
            Integer integer = (Integer) forecastInsert.get();
            // A negative result means the insert failed.
            if (integer < 0) {
                ForecastDialog dialog = result.get();
                dialog.disableRun();// disable Run.
            }
        } catch (InterruptedException | ExecutionException e) {
            // A failed insert also disables Run on the open dialog.
            result.get().disableRun();
        }

        // Always 0, whatever the insert returned.
        return new Integer(0);
    } // execute()

    @Override
    public Object call() throws Exception { return execute(); } // call

} // ForecastDialogTask
