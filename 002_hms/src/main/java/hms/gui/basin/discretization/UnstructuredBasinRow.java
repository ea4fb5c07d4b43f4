/*
 * Row for one subbasin with an unstructured discretization. It copies the file path and connection
 * count at construction and exposes them as text for a table. The package-private setters update
 * these copies and fire property-change events named "pathToFile" and "numberOfConnections".
 */
package hms.gui.basin.discretization;

import hms.gui.diameter.DiscretizationItem;
import hms.model.BasinChangeListener;
import hms.model.basin.Subbasin2;
import hms.model.basin.type.UnstructuredDiscretization;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.logging.Logger;

public class UnstructuredBasinRow implements DiscretizationItem {
    private static final Logger logger = Logger.getLogger(UnstructuredBasinRow.class.getName());
    private final Subbasin2 basin;
    private String path;
    private int connections;
    final PropertyChangeSupport changeSupport;
    private final BasinChangeListener dataListener;

    /**
     * The subbasin must already hold an UnstructuredDiscretization, or the cast throws
     * ClassCastException.
     */
    public UnstructuredBasinRow(Subbasin2 basin) {
        this.basin = basin;
        UnstructuredDiscretization unstructured = (UnstructuredDiscretization) basin.getDiscretization();
        path = unstructured.getPath();
        connections = unstructured.getConnectionCount();
        changeSupport = new PropertyChangeSupport(this);
        dataListener = new UnstructuredBasinRowListener(this, basin);
    }

    @Override
    public String getName() {
        return basin.getName();
    }

    public String getPathToFile() {
        return path;
    }

    /**
     * A path that Files.notExists confirms as absent is ignored without an event. A path whose
     * existence cannot be determined is still accepted, since notExists returns false for it.
     */
    void setPathToFile(String newPath) {
        if (Files.notExists(Paths.get(newPath))) {
            return;
        }
        String previous = path;
        path = newPath;
        changeSupport.firePropertyChange("pathToFile", previous, newPath);
    }

    /**
     * Shown as plain decimal text; for example, 12 becomes "12".
     */
    public String getConnectionsText() {
        return String.valueOf(connections);
    }

    void setConnections(int count) {
        int previous = this.connections;
        this.connections = count;
        changeSupport.firePropertyChange("numberOfConnections", previous, count);
    }

    @Override
    public void addChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void save() {
    }

    @Override
    public void removeChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }
}
