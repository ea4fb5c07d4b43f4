package hms.gui;

import hms.model.basin.Subbasin2;

/** Makes the snow tab of the subbasin again for its snow method. */
class OutputsRefresher implements Runnable {

    private final ElementEditorFrame editor;

    OutputsRefresher(ElementEditorFrame editor) {
        this.editor = editor;
    }

    @Override
    public void run() {
        EditorRefresher.rebuild(editor, hms.gui.snowcomponent.SnowModelComponent.class,
                () -> editor.addSnowTabs((Subbasin2) editor.element, editor.model, editor.countSnowTabs()));
    }
}
