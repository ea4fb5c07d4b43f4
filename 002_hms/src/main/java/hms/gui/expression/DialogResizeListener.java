package hms.gui.expression;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 *  Listens for Dialog resizes and moves and calls back to the {@link ExpressionCalculatorDialog}
 */
class DialogResizeListener extends ComponentAdapter {
    /**
     * Forwards both size and position changes on the dialog to its resize().
     */
    final ExpressionCalculatorDialog dialog;

    DialogResizeListener(ExpressionCalculatorDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public void componentResized(ComponentEvent e) {
        // Called for every intermediate size while dragging, not only at the end.
        dialog.resize();
    }

    @Override
    public void componentMoved(ComponentEvent e) {
        dialog.resize();
    }
}
