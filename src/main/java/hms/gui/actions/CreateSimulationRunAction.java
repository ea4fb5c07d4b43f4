/*
 * Opens the create-compute dialog with ComponentType.RUN through the dialog manager; the label is
 * read through Messages, and no project or selection check is made first.
 */
package hms.gui.actions;

import hms.Hms;
import hms.Messages;
import hms.model.element.ComponentType;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Compute > Create Compute > Simulation Run.
 */
public class CreateSimulationRunAction extends AbstractAction {

    public CreateSimulationRunAction() {
        super(Messages.getString("CO_CreateSimulationRun_L"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Hms.hmsDialogManager().showCreateCompute(ComponentType.RUN);
    }
}
