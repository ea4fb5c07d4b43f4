package hms.gui;

import java.awt.Frame;
import java.awt.Point;

/**
 * The compute window of one forecast alternative of a batch (003's DeleteItemsTask): a
 * {@link DataDialog}.
 */
public class ItemDialog extends DataDialog {

    public ItemDialog(Frame owner, String name, Point location) {
        super(owner, name, null, location);
    }
}
