package hms.tasks;

import hms.Hms;
import hms.gui.BasinDialog;
import hms.gui.ProjectDialog;
import hms.model.element.ComponentType;

import java.awt.Point;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Opens, on the event thread, the compute window of a {@link LocationDialogTask}'s compute (its
 * kind and name) at the point given (the main window's corner) and keeps it in the reference.
 */
class LocationRunnable implements Runnable {

    private final LocationDialogTask task;
    private final Point point;
    private final AtomicReference<ProjectDialog> dialogRef;

    LocationRunnable(LocationDialogTask task, Point point, AtomicReference<ProjectDialog> dialogRef) {
        this.task = task;
        this.point = point;
        this.dialogRef = dialogRef;
    }

    @Override
    public void run() {
        BasinDialog dialog = new BasinDialog(Hms.hmsFrame(), ComponentType.valueOf(task.basinId), task.elementId, point);
        dialogRef.set(dialog);
        dialog.display();
    }
}
