/*
 * Swing menu action that hands ComponentType.TRIAL to the dialog manager's compute manager when
 * chosen. It holds no state of its own.
 */
package hms.gui.actions;

import hms.Hms;
import hms.Messages;
import hms.model.element.ComponentType;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Compute > Optimization Trial Manager.
 */
public class OptimizationTrialManagerAction extends AbstractAction {

    public OptimizationTrialManagerAction() {
        // The text looked up under this message key becomes the action's NAME and so the label of
        // the menu item.
        super(Messages.getString("CO_OptimizationTrialManager_L"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Hms.hmsDialogManager().showComputeManager(ComponentType.TRIAL);
    }
}
