package hms.gui;

import hms.model.basin.Subbasin2;

/** Makes the loss tabs of the subbasin again for its loss method. */
class LossesRefresher implements Runnable {

    private final ElementEditorFrame editor;

    LossesRefresher(ElementEditorFrame editor) {
        this.editor = editor;
    }

    @Override
    public void run() {
        EditorRefresher.rebuild(editor, hms.gui.basin.LossMethodPanel.class,
                () -> editor.addLossTabs((Subbasin2) editor.element, editor.model, editor.countRouteTabs()));
    }
}
