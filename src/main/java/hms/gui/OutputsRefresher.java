package hms.gui;

import hms.gui.basin.BaseflowMethodPanel;
import hms.model.basin.Subbasin2;

/** Makes the baseflow tabs of an element editor window again, for the method the element has now. */
class OutputsRefresher extends TabGroupRefresher {

    OutputsRefresher(ElementEditorFrame editor) {
        super(editor, BaseflowMethodPanel.class);
    }

    @Override
    void addTabs() {
        editor.addBaseflowTabs((Subbasin2) editor.element, editor.model, editor.countTransformTabs());
    }
}
