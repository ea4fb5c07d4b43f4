package hms.gui;

import hms.gui.basin.KinematicCollectorPanel;
import hms.gui.basin.TransformMethodPanel;
import hms.model.basin.Subbasin2;

/** Makes the transform (a subbasin's runoff routing) tabs of an element editor window again, for the method the element has now. */
class RoutesRefresher extends TabGroupRefresher {

    RoutesRefresher(ElementEditorFrame editor) {
        super(editor, TransformMethodPanel.class, KinematicCollectorPanel.class);
    }

    @Override
    void addTabs() {
        editor.addTransformTabs((Subbasin2) editor.element, editor.model, editor.countLossTabs());
    }
}
