package hms.tasks;

/**
 * Hears from a rename (RenameTask) when the name an object ends up with differs from the one
 * asked for, so that whatever showed the request can show the kept name.
 */
public interface NameListener {
    /**
     * @param requested The name asked for.
     * @param kept The name the object has now.
     */
    void nameChanged(String requested, String kept);
}
