package hms.gui.actions;

import hms.Hms;
import hms.Messages;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * GIS > Compute > Reach Characteristics of the current basin: its reach characteristics are computed.
 */
public class ComputeReachCharacteristicsAction extends AbstractAction {

    public ComputeReachCharacteristicsAction() {
        super(Messages.getString("GS_ComputeReachCharacteristics_L"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Hms.hmsDialogManager().showProjectDialog("ComputeReachCharacteristics");
    }
}
