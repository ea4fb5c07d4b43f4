package hms.gui.basin;

/**
 * An editor whose fields can differ from the values they were loaded with. Editors name the
 * check isModified, hasChanges or hasUnsavedChanges; each name passes to the next, so the host
 * reaches an editor through isModified.
 */
public interface Editable {

    default boolean isModified() {
        return hasChanges();
    }

    default boolean hasChanges() {
        return hasUnsavedChanges();
    }

    /** The last of the check names; an editor with no fields has no changes. */
    default boolean hasUnsavedChanges() {
        return false;
    }
}
