/*
 * Observes the optimization manager and appends an OptimizationEntry row to the table model's list
 * for each optimization reported as added, the same row type built at load time.
 */
package hms.gui.datasource;

import hms.model.optimization.Optimization;
import hms.model.optimization.OptimizationManager;
import hms.model.optimization.OptimizationManagerObserver;

class OptimizationListener extends OptimizationManagerObserver {

    final DataSourceTableModel tableModel;
    
    OptimizationListener(DataSourceTableModel tableModel, OptimizationManager jm) {
        super(jm);
        this.tableModel = tableModel;
    }
    
    @Override
    public void optimizationAdded(Optimization optimization) {
        tableModel.rows.add(new OptimizationEntry(optimization));
    }
    
}
