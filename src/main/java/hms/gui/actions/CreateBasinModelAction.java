package hms.gui.actions;

import hms.Hms;
import hms.Messages;
import hms.ObjectType;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Components > Create > Basin Model: a new basin model in the open project.
 */
public class CreateBasinModelAction extends AbstractAction {

    public CreateBasinModelAction() {
        super(Messages.getString("CM_CreateBasinModel_L"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Hms.hmsDialogManager().showCreateDialog(ObjectType.BASIN);
    }
}
