package hms.gui;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.HierarchyEvent;

import javax.swing.SwingUtilities;

/**
 * A view that knows the window it is shown in. Views name the window getComponent or getWindow;
 * each passes to the other's default, so a view implements one.
 * <p>
 * Tables register themselves ({@link #register}) so that their window is laid out again when a
 * table is first shown in it, and ask for that again ({@link #refresh}) when their data changes
 * shape.
 */
public interface WindowAware {

    /** The window (or the top component) of the view. */
    default Component getComponent() {
        return getWindow();
    }

    /** The last of the names: a view without a window has none (null). */
    default Component getWindow() {
        return null;
    }

    /** Lays the component's window out again whenever the component is shown in a window. */
    static void register(Component component) {
        component.addHierarchyListener(e -> {
            if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && component.isShowing()) {
                refresh(component);
            }
        });
    }

    /** Lays the component's window out again and repaints it; a component not in a window is left. */
    static void refresh(Component component) {
        Window window = SwingUtilities.getWindowAncestor(component);
        if (window != null) {
            window.validate();
            window.repaint();
        }
    }
}
