package hms.gui;

import java.awt.Component;

import javax.swing.SwingUtilities;

import hms.model.basin.Basin;
import hms.model.basin.BasinElement4;

/**
 * Watches the open basin of an element editor window: the editor closes when its element is
 * removed from the basin, shows the new name when its element is renamed, and reloads its tabs
 * when the element's parameters change elsewhere. detach stops listening.
 */
class BasinListener extends hms.model.basin.BasinListener {

    private final Component owner;
    private final ElementEditorFrame editor;

    BasinListener(Component owner, ElementEditorFrame editor, Basin basin) {
        super(basin);
        this.owner = owner;
        this.editor = editor;
    }

    @Override
    public void onElementRemoved(BasinElement4 element) {
        if (element == editor.element) {
            SwingUtilities.invokeLater(() -> {
                if (owner.isDisplayable()) {
                    editor.close(false);
                }
            });
        }
    }

    @Override
    public void onNameChanged(String oldName, String newName) {
        if (editor.element != null && newName != null && newName.equals(editor.element.getName())) {
            editor.updateTitleLater();
        }
    }

    @Override
    public void onBasinChanged(BasinElement4 element) {
        if (element == editor.element) {
            editor.refreshLater();
        }
    }
}
