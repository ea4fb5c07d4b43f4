package hms.tasks;

import hms.Hms;
import hms.gui.DataDialog;
import hms.gui.ItemDialog;

import java.awt.Point;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Opens, on the event thread, the compute window of one forecast alternative of a batch
 * (DeleteItemsTask), cascaded as {@link DataDialogOpener} does.
 */
class ItemDialogOpener extends DataDialogOpener {

    ItemDialogOpener(DeleteItemsTask parent, String name, Point location, int offsetX, int offsetY, boolean last,
            AtomicReference result) {
        super(parent, name, location, offsetX, offsetY, last, result);
    }

    @Override
    DataDialog create(String name, Point at) {
        return new ItemDialog(Hms.hmsFrame(), name, at);
    }
}
