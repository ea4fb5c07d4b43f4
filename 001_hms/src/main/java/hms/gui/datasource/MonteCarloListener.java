/*
 * Observes the Monte Carlo manager and appends a MonteCarloEntry row to the table model's list for
 * each ensemble specification reported as added, as loadRows does for existing ones.
 */
package hms.gui.datasource;

import hms.model.montecarlo.EnsembleSpecification;
import hms.model.montecarlo.MonteCarloManager;
import hms.model.montecarlo.MonteCarloManagerObserver;

class MonteCarloListener extends MonteCarloManagerObserver {

    final DataSourceTableModel tableModel;
    
    MonteCarloListener(DataSourceTableModel tableModel, MonteCarloManager jm) {
        super(jm);
        this.tableModel = tableModel;
    }
    
    @Override
    public void specificationAdded(EnsembleSpecification spec) {
        tableModel.rows.add(new MonteCarloEntry(spec));
    }
    
}
