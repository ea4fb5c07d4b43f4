package hms.gui;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;

/**
 * A view that handles cut, copy and paste of its own selection (a table, a text field of an
 * editor). The main window's Edit items and keys go to the focused view that is, or lies in, a
 * SelectionHandler; with none they act on the selected basin elements.
 */
public interface SelectionHandler {

    /** Whether the view has a selection it can cut. */
    boolean canCut();

    /** Moves the selection to the clipboard. */
    void cut(Clipboard clipboard);

    /** Whether the view has a selection it can copy. */
    boolean canCopy();

    /** Puts the selection on the clipboard. */
    void copy(Clipboard clipboard);

    /** Puts the clipboard's contents into the view. */
    void paste(Transferable contents);
}
