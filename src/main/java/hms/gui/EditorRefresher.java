package hms.gui;

import javax.swing.JScrollPane;

import hms.gui.basin.BasePanel;

/**
 * The refresh task of an element editor window (run on the event thread): every tab loads its
 * fields again from the element, after the element changed elsewhere. It does nothing once the
 * editor has closed.
 */
class EditorRefresher implements Runnable {

    private final ElementEditorFrame editor;

    EditorRefresher(ElementEditorFrame editor) {
        this.editor = editor;
    }

    @Override
    public void run() {
        if (editor.tabs == null) {
            return;
        }
        for (int i = 0, j = editor.tabs.getTabCount(); i < j; i++) {
            ((BasePanel) ((JScrollPane) editor.tabs.getComponentAt(i)).getViewport().getComponent(0)).updateChanges();
        }
    }
}
