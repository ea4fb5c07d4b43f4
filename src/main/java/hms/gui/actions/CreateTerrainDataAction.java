package hms.gui.actions;

import hms.Hms;
import hms.Messages;
import hms.ObjectType;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Components > Create > Terrain Data: a new terrain in the open project.
 */
public class CreateTerrainDataAction extends AbstractAction {

    public CreateTerrainDataAction() {
        super(Messages.getString("CM_CreateTerrainData_L"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Hms.hmsDialogManager().showCreateDialog(ObjectType.TERRAIN);
    }
}
