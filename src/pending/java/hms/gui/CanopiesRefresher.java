package hms.gui;

import hms.model.basin.Subbasin2;

/** Makes the canopy tabs of the subbasin again for its canopy method. */
class CanopiesRefresher implements Runnable {

    private final ElementEditorFrame editor;

    CanopiesRefresher(ElementEditorFrame editor) {
        this.editor = editor;
    }

    @Override
    public void run() {
        EditorRefresher.rebuild(editor, hms.gui.basin.CanopyMethodPanel.class,
                () -> editor.addCanopyTabs((Subbasin2) editor.element, editor.model, editor.countOutputTabs()));
    }
}
