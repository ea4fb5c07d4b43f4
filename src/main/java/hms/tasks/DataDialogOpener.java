package hms.tasks;

import hms.Hms;
import hms.gui.DataDialog;

import java.awt.Point;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Opens, on the event thread, the compute window of one compute of a batch (LoadItemsTask),
 * cascaded from the main window's corner by the offsets given, and keeps it in the reference.
 */
class DataDialogOpener implements Runnable {

    private final LoadItemsTask parent;
    private final String name;
    private final Point location;
    private final int offsetX;
    private final int offsetY;
    private final boolean last;
    private final AtomicReference result;

    DataDialogOpener(LoadItemsTask parent, String name, Point location, int offsetX, int offsetY, boolean last,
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
        DataDialog dialog = new DataDialog(Hms.hmsFrame(), name, null,
                new Point(location.x + 50 + offsetX + offsetY, location.y + 50 + offsetY));
        dialog.display();
        result.set(dialog);
    }
}
