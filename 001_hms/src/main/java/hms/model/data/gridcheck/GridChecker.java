/*
 * Common contract for checking one grid data item: validate reports to listeners, cancel stops it,
 * and create picks the implementation for the item.
 */
package hms.model.data.gridcheck;

import hms.model.data.GridRecord;
import hms.model.data.grid.DataItem;

import java.beans.PropertyChangeListener;

public interface GridChecker {

    static GridChecker create(DataItem item) {
        if (item instanceof GridRecord gr)
            return new DssGridChecker(gr);
        else
            return new FileChecker(item);
    }
    
    public String getName();
    public boolean validate();
    public void cancel();
    
    public void addListener(PropertyChangeListener listener);    
}
