package hms.gui;

import hms.gui.basin.method.surface.SurfacePanel;
import hms.model.basin.Subbasin2;

/** Makes the surface tabs of an element editor window again, for the method the element has now. */
class SurfacesRefresher extends TabGroupRefresher {

    SurfacesRefresher(ElementEditorFrame editor) {
        super(editor, SurfacePanel.class);
    }

    @Override
    void addTabs() {
        editor.addSurfaceTabs((Subbasin2) editor.element, editor.model, editor.countSurfaceTabs());
    }
}
