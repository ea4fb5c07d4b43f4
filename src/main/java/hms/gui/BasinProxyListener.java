package hms.gui;

import java.awt.Component;

import javax.swing.SwingUtilities;

import hms.model.basin.BasinModel;
import hms.model.basin.BasinObserver;

/**
 * Watches the basin model of an element editor window: when the model closes (another basin is
 * opened, the basin is deleted or the project closes), the editor closes without applying.
 * detach stops watching.
 */
class BasinProxyListener extends BasinObserver {

    private final Component owner;
    private final ElementEditorFrame editor;
    private BasinModel proxy;

    BasinProxyListener(Component owner, ElementEditorFrame editor, BasinModel proxy) {
        super(editor.model);
        this.owner = owner;
        this.editor = editor;
        this.proxy = proxy;
        proxy.addObserver(this);
    }

    @Override
    public void modelClosing() {
        SwingUtilities.invokeLater(() -> {
            if (owner.isDisplayable()) {
                editor.close(false);
            }
        });
    }

    /** Stops watching the basin model; a second call does nothing. */
    @Override
    public void detach() {
        super.detach();
        if (proxy != null) {
            proxy.removeObserver(this);
            proxy = null;
        }
    }
}
