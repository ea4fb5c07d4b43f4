package hms.tasks;

import java.awt.Point;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Opens the compute window of one compute of a batch given as a map of kinds to names
 * (ProgressBatchTask), as {@link BasinDialogOpener} does for a list.
 */
class BasinMapDialogOpener extends BasinDialogOpener {

    BasinMapDialogOpener(ProgressBatchTask parent, String type, String name, Point location, int offsetX, int offsetY,
            boolean last, AtomicReference result) {
        super(parent, type, name, location, offsetX, offsetY, last, result);
    }
}
