package hms.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** The Close button of an element editor window closes the editor, dropping edits not applied. */
class CloseButtonListener implements ActionListener {

    private final ElementEditorFrame editor;

    CloseButtonListener(ElementEditorFrame editor) {
        this.editor = editor;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        editor.close(false);
    }
}
