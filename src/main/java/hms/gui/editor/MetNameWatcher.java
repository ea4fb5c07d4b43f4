package hms.gui.editor;

import hms.model.met.MetListener;
import hms.model.met.MetModel;

/**
 * Tells a {@link MetNameListener} panel of the renames of its met model, until closed.
 */
class MetNameWatcher extends MetListener {

    private MetNameListener panel;

    MetNameWatcher(MetNameListener panel, MetModel metModel) {
        super(metModel);
        this.panel = panel;
    }

    @Override
    public void nameChanged(String name) {
        MetNameListener p = panel;
        if (p != null) {
            p.metNameChanged(name);
        }
    }

    /** Detaches from the met model; the panel hears nothing more. */
    void close() {
        release();
        panel = null;
    }
}
