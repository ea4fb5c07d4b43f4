package hms.gui.basin;

/**
 * An editor that writes its fields back to its model. Panels name it apply, applyChanges, save or
 * saveValues;
 * each name passes to the next, so the host reaches a panel through apply.
 */
public interface Applicable {

    default void apply() {
        applyChanges();
    }

    default void applyChanges() {
        save();
    }

    default void save() {
        saveValues();
    }

    /** The last of the names; a panel with no fields writes nothing. */
    default void saveValues() {
    }
}
