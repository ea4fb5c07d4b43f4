package hms.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** The element editor's Apply button: every tab writes its fields into the element. */
class ApplyButtonListener implements ActionListener {

    private final ElementEditorFrame editor;

    ApplyButtonListener(ElementEditorFrame editor) {
        this.editor = editor;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        editor.applyTabs();
    }
}
