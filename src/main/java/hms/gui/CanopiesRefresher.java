package hms.gui;

import hms.gui.basin.CanopyMethodPanel;
import hms.model.basin.Subbasin2;

/** Makes the canopy tabs of an element editor window again, for the method the element has now. */
class CanopiesRefresher extends TabGroupRefresher {

    CanopiesRefresher(ElementEditorFrame editor) {
        super(editor, CanopyMethodPanel.class);
    }

    @Override
    void addTabs() {
        editor.addCanopyTabs((Subbasin2) editor.element, editor.model, editor.countOutputTabs());
    }
}
