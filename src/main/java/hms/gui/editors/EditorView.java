package hms.gui.editors;

import java.util.function.Consumer;

/**
 * An editor view that handles keys through its handler. A DeferredCall queued for the view passes
 * its key on only while the view is open; once closed, queued calls do nothing.
 */
class EditorView {

    /** Set when the view is closed; read by calls queued on the event thread. */
    volatile boolean closed;

    /** Takes the key of each deferred call. */
    final Consumer<String> handler;

    EditorView(Consumer<String> handler) {
        this.handler = handler;
    }

    /** Closes the view, so deferred calls still queued are skipped. */
    void close() {
        closed = true;
    }
}
