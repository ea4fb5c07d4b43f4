package hms.gui.actions;

import hms.Hms;
import hms.Messages;
import hms.ObjectType;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Components > Create > Meteorologic Model: a new met model in the open project.
 */
public class CreateMetModelAction extends AbstractAction {

    public CreateMetModelAction() {
        super(Messages.getString("CM_CreateMetModel_L"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Hms.hmsDialogManager().showCreateDialog(ObjectType.MET);
    }
}
