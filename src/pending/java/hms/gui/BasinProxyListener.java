package hms.gui;

import hms.model.basin.BasinModel;
import hms.model.basin.BasinObserver;

import javax.swing.SwingUtilities;

/** Closes the element editor when the basin model it edits is closed. */
class BasinProxyListener extends BasinObserver {

    private final ElementEditorFrame editor;
    private BasinModel proxy;

    BasinProxyListener(ElementEditorFrame owner, ElementEditorFrame editor, BasinModel proxy) {
        super(proxy.getBasin());
        // the editor holds the basin open itself until it closes (releaseResources)
        proxy.release();
        this.editor = editor;
        this.proxy = proxy;
        proxy.addObserver(this);
    }

    /** The basin model closes its observers when it closes. */
    @Override
    public void close() {
        SwingUtilities.invokeLater(() -> {
            if (editor.tabs != null) {
                editor.close(false);
            }
        });
    }

    @Override
    public void detach() {
        if (proxy != null) {
            proxy.removeObserver(this);
            proxy = null;
        }
        super.detach();
    }
}
