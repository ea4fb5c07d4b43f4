package hms.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** Closes the element editor through its own close when the window system asks it to close. */
class EditorWindowListener extends WindowAdapter {

    private final ElementEditorFrame editor;

    EditorWindowListener(ElementEditorFrame editor) {
        this.editor = editor;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        editor.close(false);
    }
}
