package hms.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** The element editor's Close button: closes it without applying. */
class CloseButtonListener implements ActionListener {

    private final ElementEditorFrame editor;

    CloseButtonListener(ElementEditorFrame editor) {
        this.editor = editor;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        editor.close(false);
    }
}
