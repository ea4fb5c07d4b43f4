package hms.gui;

import java.beans.PropertyChangeListener;

/**
 * The part of the editor-panel contract every panel shares: it releases its model listeners on
 * dispose, can be reset, and takes the listeners that hear its property-change events (the
 * "Refresh" event makes the host rebuild its rows, "Done" closes it).
 * <p>
 * Panels name the listener methods in three ways (addPropertyChangeListener, addChangeListener,
 * addListener); each name passes to the next, so a panel that implements any one of them is
 * reached through the first.
 */
public interface Disposable {

    /** Releases the panel's listeners on its model. A panel with none has nothing to do. */
    default void dispose() {
    }

    /** Clears what the panel built for its current model. A panel with nothing built has nothing to do. */
    default void reset() {
    }

    default void addPropertyChangeListener(PropertyChangeListener listener) {
        addChangeListener(listener);
    }

    default void removePropertyChangeListener(PropertyChangeListener listener) {
        removeChangeListener(listener);
    }

    default void addChangeListener(PropertyChangeListener listener) {
        addListener(listener);
    }

    default void removeChangeListener(PropertyChangeListener listener) {
        removeListener(listener);
    }

    /** The last of the listener names; a panel that fires no events takes no listeners. */
    default void addListener(PropertyChangeListener listener) {
    }

    default void removeListener(PropertyChangeListener listener) {
    }
}
