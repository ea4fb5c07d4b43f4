package hms.gui.actions;

import hms.Hms;
import hms.Messages;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * GIS > Terrain Reconditioning: the wizard that burns and builds streams and walls into a terrain.
 */
public class TerrainReconditioningAction extends AbstractAction {

    public TerrainReconditioningAction() {
        super(Messages.getString("GS_TerrainReconditioning_L"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Hms.hmsDialogManager().showTerrainReconditioning();
    }
}
