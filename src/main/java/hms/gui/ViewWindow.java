package hms.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.util.prefs.Preferences;

/**
 * A view window that remembers where it was and how large it was, per kind of view (class), in
 * the user's preferences, so it opens there again. The views call the save under several names
 * (saveBounds, savePosition, updateBounds, resize) from their move and resize listeners.
 */
public interface ViewWindow extends WindowAware {

    private Preferences node() {
        return Preferences.userRoot().node("hms/gui/windows/" + getClass().getSimpleName());
    }

    /** Remembers the window's location and size. */
    default void saveBounds() {
        Component window = getComponent();
        if (window == null) {
            return;
        }
        Preferences p = node();
        p.putInt("x", window.getX());
        p.putInt("y", window.getY());
        p.putInt("width", window.getWidth());
        p.putInt("height", window.getHeight());
    }

    default void savePosition() {
        saveBounds();
    }

    default void updateBounds() {
        saveBounds();
    }

    default void resize() {
        saveBounds();
    }

    /** The remembered location; null when none was saved. */
    default Point getSavedLocation() {
        Preferences p = node();
        int x = p.getInt("x", Integer.MIN_VALUE);
        int y = p.getInt("y", Integer.MIN_VALUE);
        return x == Integer.MIN_VALUE || y == Integer.MIN_VALUE ? null : new Point(x, y);
    }

    default Point savedLocation() {
        return getSavedLocation();
    }

    /** The remembered size; null when none was saved. */
    default Dimension getSavedSize() {
        Preferences p = node();
        int w = p.getInt("width", -1);
        int h = p.getInt("height", -1);
        return w <= 0 || h <= 0 ? null : new Dimension(w, h);
    }

    default Dimension savedSize() {
        return getSavedSize();
    }
}
