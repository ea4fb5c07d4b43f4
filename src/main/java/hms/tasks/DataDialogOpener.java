package hms.tasks;

import hms.Hms;
import hms.gui.DataDialog;

import java.awt.Point;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Opens, on the event thread, the compute window of one compute of a batch (LoadItemsTask),
 * cascaded from the main window's corner by the offsets given, and keeps it in the reference. The
 * other batches' openers open their own kind of compute window the same way.
 */
class DataDialogOpener implements Runnable {

    private final Object parent;
    private final String name;
    private final Point location;
    private final int offsetX;
    private final int offsetY;
    private final boolean last;
    private final AtomicReference result;

    DataDialogOpener(Object parent, String name, Point location, int offsetX, int offsetY, boolean last,
            AtomicReference result) {
        this.parent = parent;
        this.name = name;
        this.location = location;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.last = last;
        this.result = result;
    }

    @Override
    public void run() {
        DataDialog dialog = create(name, new Point(location.x + 50 + offsetX + offsetY, location.y + 50 + offsetY));
        dialog.display();
        result.set(dialog);
    }

    /** The compute window of the compute of that name, at the point given. */
    DataDialog create(String name, Point at) {
        return new DataDialog(Hms.hmsFrame(), name, null, at);
    }
}
