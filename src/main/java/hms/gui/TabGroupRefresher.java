package hms.gui;

import java.awt.Component;

import javax.swing.JScrollPane;

import hms.gui.basin.BasePanel;

/**
 * A refresh task of an element editor window (run on the event thread): the tabs of one group
 * (one method of the element) are deactivated and removed, the group is made again for the method
 * the element has now, and the tab that was selected stays selected. It does nothing once the
 * editor has closed.
 */
abstract class TabGroupRefresher implements Runnable {

    final ElementEditorFrame editor;
    private final Class<?>[] groups;

    @SafeVarargs
    TabGroupRefresher(ElementEditorFrame editor, Class<? extends BasePanel>... groups) {
        this.editor = editor;
        this.groups = groups;
    }

    @Override
    public void run() {
        if (editor.tabs == null) {
            return;
        }
        final int selected = editor.tabs.getSelectedIndex();
        for (int i = editor.tabs.getTabCount() - 1; i >= 0; i--) {
            final Component tab = editor.tabs.getComponentAt(i);
            if (tab instanceof JScrollPane scroll && inGroup(scroll.getViewport().getView())) {
                ((BasePanel) scroll.getViewport().getView()).deactivate();
                editor.tabs.remove(i);
            }
        }
        addTabs();
        if (selected >= 0 && editor.tabs.getTabCount() > 0) {
            editor.tabs.setSelectedIndex(Math.min(selected, editor.tabs.getTabCount() - 1));
        }
    }

    private boolean inGroup(Component view) {
        for (Class<?> group : groups) {
            if (group.isInstance(view)) {
                return true;
            }
        }
        return false;
    }

    /** Makes the group's tabs again at its place. */
    abstract void addTabs();
}
