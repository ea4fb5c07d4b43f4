package hms.gui.datasource;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * A row of the data-source manager for an item that reads one file: its name and type, and a
 * working copy of the file's path that commitPath writes back to the item when it was edited.
 */
abstract class PathEntry implements PatternRecord {
    private final String name;
    private final String type;
    private String path;
    final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    PathEntry(String name, String type, String path) {
        this.name = name;
        this.type = type;
        this.path = path == null ? "" : path;
    }

    /** The path the item holds now. */
    abstract String modelPath();

    /** Points the item at the path. */
    abstract void writePath(String path);

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public void setPath(String path) {
        String old = this.path;
        this.path = path == null ? "" : path;
        changeSupport.firePropertyChange("pathToDataSource", old, this.path);
    }

    @Override
    public boolean isPathModified() {
        String current = modelPath();
        return !path.equals(current == null ? "" : current);
    }

    @Override
    public void commitPath() {
        if (isPathModified()) {
            writePath(path);
        }
    }

    @Override
    public void addChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removeChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    /** The row watches nothing in the model. */
    @Override
    public void dispose() {
    }
}
