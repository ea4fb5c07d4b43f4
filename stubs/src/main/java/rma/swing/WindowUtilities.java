/*
 * A small replacement of an outside library class (rma.swing.WindowUtilities), written from the
 * project's own calls: bringing a window to the front.
 */
package rma.swing;

import java.awt.Frame;
import java.awt.Window;

public final class WindowUtilities {

    private WindowUtilities() {
    }

    /** Restores the window if minimised, raises it and asks for the focus; a closed window stays closed. */
    public static void toFront(Window window) {
        if (window == null) {
            return;
        }
        if (!window.isVisible()) {
            return;
        }
        if (window instanceof Frame frame && (frame.getExtendedState() & Frame.ICONIFIED) != 0) {
            frame.setExtendedState(frame.getExtendedState() & ~Frame.ICONIFIED);
        }
        window.toFront();
        window.requestFocus();
    }
}
