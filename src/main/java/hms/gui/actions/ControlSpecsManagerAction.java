/*
 * Menu action that opens the component manager for control specifications only, through the dialog
 * manager, with no precondition checked here; its label is read through Messages.
 */
package hms.gui.actions;

import hms.Hms;
import hms.Messages;
import hms.ObjectType;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Components > Control Specifications Manager.
 */
public class ControlSpecsManagerAction extends AbstractAction {

    public ControlSpecsManagerAction() {
        super(Messages.getString("CM_ControlSpecsManager_L"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Hms.hmsDialogManager().showComponentManager(ObjectType.CONTROL);
    }
}
