package hms.gui;

import hms.model.basin.Subbasin2;

/** Makes the baseflow tab of the subbasin again for its baseflow method. */
class InputsRefresher implements Runnable {

    private final ElementEditorFrame editor;

    InputsRefresher(ElementEditorFrame editor) {
        this.editor = editor;
    }

    @Override
    public void run() {
        EditorRefresher.rebuild(editor, hms.gui.basin.BaseflowMethodPanel.class,
                () -> editor.addBaseflowTabs((Subbasin2) editor.element, editor.model, editor.countTransformTabs()));
    }
}
