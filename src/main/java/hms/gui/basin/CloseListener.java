package hms.gui.basin;

import hms.Hms;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** Closing a basin table window gives its basin back and takes it off the dialog manager. */
class CloseListener extends WindowAdapter {

    private final BasinFrame view;
    private boolean released;

    CloseListener(BasinFrame view) {
        this.view = view;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        close();
    }

    @Override
    public void windowClosed(WindowEvent e) {
        close();
    }

    private void close() {
        if (released) {
            return;
        }
        released = true;
        view.release();
        Hms.hmsDialogManager().unregister(view);
    }
}
