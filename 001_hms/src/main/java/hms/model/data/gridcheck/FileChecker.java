/*
 * Checks a non-DSS grid data item by confirming that the file named by its data source exists
 * and that the item reports no errors of its own, and fires an "error" event for each fault.
 */
package hms.model.data.gridcheck;

import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.data.grid.DataItem;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.nio.file.Files;
import java.nio.file.Paths;

public class FileChecker implements GridChecker {

    private final DataItem source;
    private final PropertyChangeSupport support;
    
    public FileChecker(DataItem source) {
        this.source = source;
        this.support = new PropertyChangeSupport(this);
    }

    @Override
    public String getName() {
        return source.getName3();
    }

    @Override
    public boolean validate() {

        String file = this.source.getDataSource().getFilePath();
        
        // Files.notExists is false when existence cannot be determined, so such a file passes.
        if (Files.notExists(Paths.get(file))) {
            String[] args = {file};
            String msg = ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 45652, args);
            support.firePropertyChange("error", null, msg);
            
            return false;
        }

        // The run refuses a grid the item itself finds fault with (a grid without a coordinate
        // system), so the check reports the same.
        boolean valid = true;
        for (String msg : this.source.getErrors()) {
            support.firePropertyChange("error", null, msg);
            valid = false;
        }
        return valid;
    }

    /**
     * Nothing to stop, since validate is a single file check with no loop.
     */
    @Override
    public void cancel() {
    }

    @Override
    public void addListener(PropertyChangeListener listener) {
        this.support.addPropertyChangeListener(listener);
    }    
}
