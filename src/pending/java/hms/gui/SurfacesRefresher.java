package hms.gui;

import hms.model.basin.Subbasin2;

/** Makes the surface tabs of the subbasin again for its surface method. */
class SurfacesRefresher implements Runnable {

    private final ElementEditorFrame editor;

    SurfacesRefresher(ElementEditorFrame editor) {
        this.editor = editor;
    }

    @Override
    public void run() {
        EditorRefresher.rebuild(editor, hms.gui.basin.method.surface.SurfacePanel.class,
                () -> editor.addSurfaceTabs((Subbasin2) editor.element, editor.model, editor.countSurfaceTabs()));
    }
}
