package hms.gui;

import hms.gui.basin.LossMethodPanel;
import hms.model.basin.Subbasin2;

/** Makes the loss tabs of an element editor window again, for the method the element has now. */
class LossesRefresher extends TabGroupRefresher {

    LossesRefresher(ElementEditorFrame editor) {
        super(editor, LossMethodPanel.class);
    }

    @Override
    void addTabs() {
        editor.addLossTabs((Subbasin2) editor.element, editor.model, editor.countRouteTabs());
    }
}
