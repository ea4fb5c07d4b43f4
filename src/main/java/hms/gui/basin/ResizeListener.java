package hms.gui.basin;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/** Keeps the place and size of a basin table window for the next time it opens. */
class ResizeListener extends ComponentAdapter {

    private final BasinFrame view;

    ResizeListener(BasinFrame view) {
        this.view = view;
    }

    @Override
    public void componentMoved(ComponentEvent e) {
        view.saveBounds();
    }

    @Override
    public void componentResized(ComponentEvent e) {
        view.saveBounds();
    }
}
