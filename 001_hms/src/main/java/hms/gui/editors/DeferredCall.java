/*
 * Runs a deferred call that passes its key to the owner's handler, unless the owner is already
 * closed.
 */
package hms.gui.editors;

class DeferredCall implements Runnable {

    final String key;

    final EditorView owner;

    DeferredCall(EditorView owner, String key) {
        this.owner = owner;
        this.key = key;
    }

    @Override
    public void run() {
        if (owner.closed)
            return;

        owner.handler.accept(key);
    }
}
