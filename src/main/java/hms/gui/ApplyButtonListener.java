package hms.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** The Apply button of an element editor window writes every tab into the element. */
class ApplyButtonListener implements ActionListener {

    private final ElementEditorFrame editor;

    ApplyButtonListener(ElementEditorFrame editor) {
        this.editor = editor;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        editor.applyTabs();
    }
}
