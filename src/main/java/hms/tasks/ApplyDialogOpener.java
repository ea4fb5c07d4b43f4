package hms.tasks;

import hms.Hms;
import hms.gui.ApplyParamDialog;
import hms.gui.DataDialog;

import java.awt.Point;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Opens, on the event thread, the compute window of one optimization trial of a batch
 * (ApplyItemsTask), cascaded as {@link DataDialogOpener} does.
 */
class ApplyDialogOpener extends DataDialogOpener {

    ApplyDialogOpener(ApplyItemsTask parent, String name, Point location, int offsetX, int offsetY, boolean last,
            AtomicReference result) {
        super(parent, name, location, offsetX, offsetY, last, result);
    }

    @Override
    DataDialog create(String name, Point at) {
        return new ApplyParamDialog(Hms.hmsFrame(), name, at);
    }
}
