/*
 * Appends a RunEntry row straight to the table model's list whenever the observed run manager
 * reports a new run, the same row type used at load time.
 */
package hms.gui.datasource;

import hms.model.element.Run;
import hms.model.project.RunManager;
import hms.model.project.RunManagerObserver;

class RunListener extends RunManagerObserver {

    final DataSourceTableModel tableModel;
    
    RunListener(DataSourceTableModel tableModel, RunManager jm) {
        super(jm);
        this.tableModel = tableModel;
    }
    
    @Override
    public void runAdded(Run run) {
        tableModel.rows.add(new RunEntry(run));
    }
    
}
