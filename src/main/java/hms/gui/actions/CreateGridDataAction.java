package hms.gui.actions;

import hms.Hms;
import hms.Messages;
import hms.gui.NewGridDataDialog;
import hms.model.data.ModelRegistry;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Components > Create > Grid Data: the new grid dialog (001 NewGridDataDialog), a new grid of the kind,
 * name and description the user gives.
 */
public class CreateGridDataAction extends AbstractAction {

    public CreateGridDataAction() {
        super(Messages.getString("CM_CreateGridData_L"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (ModelRegistry.getProject() != null) {
            new NewGridDataDialog(Hms.hmsFrame()).showDialog();
        }
    }
}
