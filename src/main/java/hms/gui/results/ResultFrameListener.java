package hms.gui.results;

import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/** Closes a result sheet through its close() when its close button is pressed. */
class ResultFrameListener extends InternalFrameAdapter {

    private final ResultFrame frame;

    ResultFrameListener(ResultFrame frame) {
        this.frame = frame;
    }

    @Override
    public void internalFrameClosing(InternalFrameEvent e) {
        frame.close();
    }
}
