/*
 * Relays the frame's resize and move events to the dialog's updateBounds, so each change of size
 * or position reaches the dialog; shown and hidden events are ignored.
 */
package hms.gui.met.table;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

class DialogResizeListener implements ComponentListener {

    final SnowParamDialog dialog;

    DialogResizeListener(final SnowParamDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void componentResized(ComponentEvent e) {
        dialog.updateBounds();
    }

    @Override
    public void componentMoved(ComponentEvent e) {
        dialog.updateBounds();
    }

    @Override
    public void componentShown(ComponentEvent e) {
        //ignorable
    }

    @Override
    public void componentHidden(ComponentEvent e) {
        //ignorable
    }
}
