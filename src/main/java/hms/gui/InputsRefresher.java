package hms.gui;

import hms.gui.snowcomponent.SnowModelComponent;
import hms.model.basin.Subbasin2;

/** Makes the snow tabs of an element editor window again, for the method the element has now. */
class InputsRefresher extends TabGroupRefresher {

    InputsRefresher(ElementEditorFrame editor) {
        super(editor, SnowModelComponent.class);
    }

    @Override
    void addTabs() {
        editor.addSnowTabs((Subbasin2) editor.element, editor.model, editor.countSnowTabs());
    }
}
