/*
 * Swing menu action that opens the dialog manager's compute manager for ComponentType.RUN when
 * chosen, keeping no state of its own.
 */
package hms.gui.actions;

import hms.Hms;
import hms.Messages;
import hms.model.element.ComponentType;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Compute > Simulation Run Manager.
 */
public class SimulationRunManagerAction extends AbstractAction {

    public SimulationRunManagerAction() {
        // AbstractAction keeps this localized text as the NAME that the menu item shows.
        super(Messages.getString("CO_SimulationRunManager_L"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Hms.hmsDialogManager().showComputeManager(ComponentType.RUN);
    }
}
