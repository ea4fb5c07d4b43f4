package hms.copy;

/**
 * Told by a RenameTask when a component did not get the name asked for: the name asked for and
 * the name the component has (the store's own choice, or the old name when the rename failed).
 */
public interface RenameListener {
    void onRenamed(String requestedName, String finalName);
}
