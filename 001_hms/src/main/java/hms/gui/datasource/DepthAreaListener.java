/*
 * Observes the depth-area analysis manager, passed in as a model component, and appends a
 * DataSourceEntry row to the table model for each analysis reported as added.
 */
package hms.gui.datasource;

import hms.model.ModelComponent;
import hms.model.deptharea.DepthAreaAnalysis;
import hms.model.deptharea.DepthAreaAnalysisObserver;

class DepthAreaListener extends DepthAreaAnalysisObserver {

    final DataSourceTableModel tableModel;
    
    DepthAreaListener(DataSourceTableModel tableModel, ModelComponent component) {
        super(component);
        this.tableModel = tableModel;
    }
    
    @Override
    public void analysisAdded(DepthAreaAnalysis area) {
        tableModel.rows.add(new DataSourceEntry(area));
    }
    
}
