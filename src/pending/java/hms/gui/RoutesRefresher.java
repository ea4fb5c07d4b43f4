package hms.gui;

import hms.model.basin.Subbasin2;

/** Makes the transform tabs of the subbasin again for its transform method. */
class RoutesRefresher implements Runnable {

    private final ElementEditorFrame editor;

    RoutesRefresher(ElementEditorFrame editor) {
        this.editor = editor;
    }

    @Override
    public void run() {
        EditorRefresher.rebuild(editor, hms.gui.basin.TransformMethodPanel.class,
                () -> editor.addTransformTabs((Subbasin2) editor.element, editor.model, editor.countLossTabs()));
    }
}
