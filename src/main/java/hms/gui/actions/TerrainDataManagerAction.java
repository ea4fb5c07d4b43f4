/*
 * Swing menu action that opens the dialog manager's component manager for the terrain object type
 * alone when chosen.
 */
package hms.gui.actions;

import hms.Hms;
import hms.Messages;
import hms.ObjectType;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Components > Terrain Data Manager.
 */
public class TerrainDataManagerAction extends AbstractAction {

    public TerrainDataManagerAction() {
        // The localized text under this key becomes the action's NAME, shown as the menu label.
        super(Messages.getString("CM_TerrainDataManager_L"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Hms.hmsDialogManager().showComponentManager(ObjectType.TERRAIN);
    }
}
