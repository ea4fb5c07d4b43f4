package hms.gui;

import hms.gui.basin.BasePanel;

import javax.swing.JScrollPane;

/**
 * Loads every tab of the element editor again from its element (after the element changed) and
 * sets the title. The static removeTabs serves the refreshers that make the tabs of one method
 * again.
 */
class EditorRefresher implements Runnable {

    private final ElementEditorFrame editor;

    EditorRefresher(ElementEditorFrame editor) {
        this.editor = editor;
    }

    @Override
    public void run() {
        if (editor.tabs == null || editor.element == null) {
            return;
        }
        for (int i = 0; i < editor.tabs.getTabCount(); i++) {
            if (editor.tabs.getComponentAt(i) instanceof JScrollPane scroll
                    && scroll.getViewport().getView() instanceof BasePanel panel) {
                panel.updateChanges();
            }
        }
        editor.updateTitleLater();
    }

    /**
     * Removes (and deactivates) the tabs whose panel is of the given class; the index of the first
     * removed, -1 when there was none.
     */
    static int removeTabs(ElementEditorFrame editor, Class<?> panelClass) {
        int first = -1;
        for (int i = editor.tabs.getTabCount() - 1; i >= 0; i--) {
            if (editor.tabs.getComponentAt(i) instanceof JScrollPane scroll
                    && panelClass.isInstance(scroll.getViewport().getView())) {
                if (scroll.getViewport().getView() instanceof BasePanel panel) {
                    panel.deactivate();
                }
                editor.tabs.remove(i);
                first = i;
            }
        }
        return first;
    }

    /** Makes a group of tabs again: removes the old ones, adds the new ones, keeps the selection. */
    static void rebuild(ElementEditorFrame editor, Class<?> panelClass, Runnable add) {
        if (editor.tabs == null || editor.element == null) {
            return;
        }
        int selected = editor.tabs.getSelectedIndex();
        removeTabs(editor, panelClass);
        add.run();
        if (selected >= 0 && selected < editor.tabs.getTabCount()) {
            editor.tabs.setSelectedIndex(selected);
        }
    }
}
