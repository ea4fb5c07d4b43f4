/*
 * Opens the create-compute dialog with ComponentType.TRIAL, the type this action uses for
 * optimization trials; the label is read from Messages, and nothing is checked first.
 */
package hms.gui.actions;

import hms.Hms;
import hms.Messages;
import hms.model.element.ComponentType;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Compute > Create Compute > Optimization Trial.
 */
public class CreateOptimizationTrialAction extends AbstractAction {

    public CreateOptimizationTrialAction() {
        super(Messages.getString("CO_CreateOptimizationTrial_L"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Hms.hmsDialogManager().showCreateCompute(ComponentType.TRIAL);
    }
}
