package hms.gui;

import hms.model.basin.Basin;
import hms.model.basin.BasinElement4;

import javax.swing.SwingUtilities;

/**
 * The element editor's listener on the open basin: the editor closes when its element is removed
 * and takes the new name in its title when the element is renamed.
 */
class BasinListener extends hms.model.basin.BasinListener {

    private final ElementEditorFrame editor;

    BasinListener(ElementEditorFrame owner, ElementEditorFrame editor, Basin basin) {
        super(basin);
        this.editor = editor;
    }

    @Override
    public void onElementRemoved(BasinElement4 removed) {
        SwingUtilities.invokeLater(() -> {
            if (editor.tabs != null && editor.element == removed) {
                editor.close(false);
            }
        });
    }

    @Override
    public void onNameChanged(String oldName, String newName) {
        if (editor.element != null) {
            editor.updateTitleLater();
        }
    }
}
