package hms.gui;

import hms.model.basin.Reach;

/** Makes the channel loss tab of the reach again for its loss method. */
class ChannelLossRefresher implements Runnable {

    private final ElementEditorFrame editor;

    ChannelLossRefresher(ElementEditorFrame editor) {
        this.editor = editor;
    }

    @Override
    public void run() {
        EditorRefresher.rebuild(editor, hms.gui.basin.ChannelLossMethodPanel.class,
                () -> editor.addChannelLossTabs((Reach) editor.element, editor.model, editor.countReachAndSvTabs()));
    }
}
