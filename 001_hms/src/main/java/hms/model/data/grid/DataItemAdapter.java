/*
 * Observer of a data item with empty change callbacks, so subclasses override only the events they
 * need. GridData2 calls these callbacks only on observers that are GridDataAdapter instances.
 */
package hms.model.data.grid;

import hms.model.data.DataSourceSubject;
import hms.model.data.GridType;
import hms.model.data.TimeObserver;
import hms.model.data.event.ChangeNotifier;

public class DataItemAdapter extends TimeObserver {
    
    public DataItemAdapter(DataSourceSubject model) {
        super(model);
    }
    
    public void onNameChanged(String name) {
        // Do nothing
    }
    
    public void onTypeChanged(GridType type) {
        // Do nothing
    }
    
    public void onDescriptionChanged(String description) {
        // Do nothing
    }
    
    public void onDataSourceChanged(ChangeNotifier dataSource) {
        // Do nothing
    }
}
