package hms.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** The close box of an element editor window closes the editor, dropping edits not applied. */
class EditorWindowListener extends WindowAdapter {

    private final ElementEditorFrame editor;

    EditorWindowListener(ElementEditorFrame editor) {
        this.editor = editor;
    }

    @Override
    public void windowClosing(WindowEvent event) {
        editor.close(false);
    }
}
