package hms.gui.basin;

import hms.model.basin.BasinModel;
import hms.model.basin.BasinObserver;
import hms.model.basin.BasinElement;

import java.awt.event.WindowEvent;

/**
 * Watches the basin of a table window: an element added shows in the table, and the window closes
 * when the basin closes.
 */
class BasinObserverImpl extends BasinObserver {

    private final BasinFrame view;

    BasinObserverImpl(BasinFrame view, BasinModel owner) {
        super(view.basin);
        this.view = view;
    }

    @Override
    public void elementAdded(BasinElement node) {
        view.listManager.reload();
    }

    @Override
    public void modelClosing() {
        view.frame.dispatchEvent(new WindowEvent(view.frame, WindowEvent.WINDOW_CLOSING));
        view.frame.dispose();
    }
}
