/*
 * Opens the create-compute dialog with ComponentType.MONTE_CARLO, the type this menu item uses for
 * an uncertainty analysis; the label comes through Messages, and nothing is checked first.
 */
package hms.gui.actions;

import hms.Hms;
import hms.Messages;
import hms.model.element.ComponentType;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Compute > Create Compute > Uncertainty Analysis.
 */
public class CreateUncertaintyAnalysisAction extends AbstractAction {

    public CreateUncertaintyAnalysisAction() {
        super(Messages.getString("CO_CreateUncertaintyAnalysis_L"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Hms.hmsDialogManager().showCreateCompute(ComponentType.MONTE_CARLO);
    }
}
