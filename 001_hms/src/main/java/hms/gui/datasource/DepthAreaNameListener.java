/*
 * Watches the depth-area analysis manager for removals. When the removed analysis's name equals
 * the entry's current name, it fires isInvalid from the entry's change support, and the table
 * model then removes that row. The old and new values differ, so the event is always delivered.
 */
package hms.gui.datasource;

import hms.model.ModelComponent;
import hms.model.deptharea.DepthAreaAnalysisObserver;

class DepthAreaNameListener extends DepthAreaAnalysisObserver {

    final DataSourceEntry entry;
    
    DepthAreaNameListener(DataSourceEntry entry, ModelComponent component) {
        super(component);
        this.entry = entry;
    }
    
    @Override
    public void analysisRemoved(String oldName) {
        // Mark the entry invalid if it refers to this analysis
        if ( oldName.equals(entry.name) ) {
            entry.changeSupport.firePropertyChange("isInvalid", false, true);
        }
    }
    
}
