package hms.gui.actions;

import hms.Hms;
import hms.Messages;
import hms.ObjectType;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Components > Create > Control Specifications: new control specifications in the open project.
 */
public class CreateControlSpecsAction extends AbstractAction {

    public CreateControlSpecsAction() {
        super(Messages.getString("CM_CreateControlSpecs_L"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Hms.hmsDialogManager().showCreateDialog(ObjectType.CONTROL);
    }
}
