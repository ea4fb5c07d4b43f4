/*
 * Extends the data-item adapter with no-op callbacks for unit and file-source changes, which
 * GridData2 fires to its GridDataAdapter observers.
 */
package hms.model.data.grid;

import hms.model.data.event.ChangeNotifier;

import javax.measure.Unit;

public class GridDataAdapter extends DataItemAdapter {
    
    public GridDataAdapter(GridData2 model) {
        super(model);
    }
    
    public void onUnitsChanged(Unit<?> units) {
        // Do nothing
    }
    
    public void onSourceChanged(ChangeNotifier source) {
        // Do nothing
    }
}
