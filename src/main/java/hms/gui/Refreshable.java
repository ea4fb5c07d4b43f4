package hms.gui;

/**
 * A GUI part that can load its values again from its model.
 */
public interface Refreshable {

    /** Loads the values again; a part that holds no values of its own has nothing to load. */
    default void refresh() {
    }
}
