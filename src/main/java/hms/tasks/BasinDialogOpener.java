package hms.tasks;

import hms.Hms;
import hms.gui.BasinDialog;
import hms.gui.DataDialog;
import hms.model.element.ComponentType;

import java.awt.Point;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Opens, on the event thread, the compute window of one compute of a batch of mixed kinds
 * (ProgressBatchTask, from its list of computes), cascaded as {@link DataDialogOpener} does.
 */
class BasinDialogOpener extends DataDialogOpener {

    private final String type;

    BasinDialogOpener(ProgressBatchTask parent, String type, String name, Point location, int offsetX, int offsetY,
            boolean last, AtomicReference result) {
        super(parent, name, location, offsetX, offsetY, last, result);
        this.type = type;
    }

    @Override
    DataDialog create(String name, Point at) {
        return new BasinDialog(Hms.hmsFrame(), ComponentType.valueOf(type), name, at);
    }
}
