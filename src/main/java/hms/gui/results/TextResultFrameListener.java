package hms.gui.results;

import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * Close listener of a forecast or depth-area result sheet: the close button closes the sheet
 * through its close().
 */
class TextResultFrameListener extends InternalFrameAdapter {

    private final ResultFrame frame;

    TextResultFrameListener(ResultFrame frame) {
        this.frame = frame;
    }

    @Override
    public void internalFrameClosing(InternalFrameEvent e) {
        frame.close();
    }
}
