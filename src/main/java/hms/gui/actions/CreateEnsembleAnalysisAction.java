/*
 * Opens the create-compute dialog for the ENSEMBLE_ANALYSIS component type through the dialog
 * manager; the label is resolved through Messages, and no other check comes before the call.
 */
package hms.gui.actions;

import hms.Hms;
import hms.Messages;
import hms.model.element.ComponentType;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Compute > Create Compute > Ensemble Analysis.
 */
public class CreateEnsembleAnalysisAction extends AbstractAction {

    public CreateEnsembleAnalysisAction() {
        super(Messages.getString("CO_CreateEnsembleAnalysis_L"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Hms.hmsDialogManager().showCreateCompute(ComponentType.ENSEMBLE_ANALYSIS);
    }
}
