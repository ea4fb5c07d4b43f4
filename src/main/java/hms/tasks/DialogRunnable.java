package hms.tasks;

import hms.Hms;
import hms.gui.DataDialog;

import java.awt.Point;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Opens, on the event thread, the compute window of a {@link ShowDialogTask} at the point given
 * (the main window's corner) and keeps it in the reference for the task.
 */
class DialogRunnable implements Runnable {

    private final ShowDialogTask task;
    private final Point point;
    private final AtomicReference<DataDialog> dialogRef;

    DialogRunnable(ShowDialogTask task, Point point, AtomicReference<DataDialog> dialogRef) {
        this.task = task;
        this.point = point;
        this.dialogRef = dialogRef;
    }

    @Override
    public void run() {
        DataDialog dialog = new DataDialog(Hms.hmsFrame(), task.name, null, point);
        dialogRef.set(dialog);
        dialog.display();
    }
}
