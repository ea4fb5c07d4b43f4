package hms.gui.datasource;

import java.beans.PropertyChangeListener;

/**
 * One row of the data-source manager's table: an item of the project that reads an outside file
 * (its type and name), with a working copy of the file path that the table edits and that
 * commitPath writes back to the item. Listeners hear of changes to the row; dispose lets go of
 * whatever the row watches in the model.
 */
public interface PatternRecord {
    String getType();

    String getName();

    String getPath();

    void setPath(String path);

    /** True while the working path differs from the item's own. */
    boolean isPathModified();

    void commitPath();

    void addChangeListener(PropertyChangeListener listener);

    void removeChangeListener(PropertyChangeListener listener);

    void dispose();
}
