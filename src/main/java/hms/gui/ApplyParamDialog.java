package hms.gui;

import java.awt.Frame;
import java.awt.Point;

/**
 * The compute window of one optimization trial of a batch (003's ApplyItemsTask): a
 * {@link DataDialog}.
 */
public class ApplyParamDialog extends DataDialog {

    public ApplyParamDialog(Frame owner, String name, Point location) {
        super(owner, name, null, location);
    }
}
