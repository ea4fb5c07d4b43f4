package hms.gui;

import hms.gui.basin.ChannelLossMethodPanel;
import hms.model.basin.Reach;

/** Makes the channel loss tabs of an element editor window again, for the method the element has now. */
class ChannelLossRefresher extends TabGroupRefresher {

    ChannelLossRefresher(ElementEditorFrame editor) {
        super(editor, ChannelLossMethodPanel.class);
    }

    @Override
    void addTabs() {
        editor.addChannelLossTabs((Reach) editor.element, editor.model, editor.countReachAndSvTabs());
    }
}
