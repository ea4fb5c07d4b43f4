package hms.gui.actions2;

import hms.Hms;
import hms.Messages;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * GIS > Snap Elements of the current basin map to its streams.
 */
class SnapElementsAction extends AbstractAction {

	SnapElementsAction() {
		super(Messages.getString("GS_SnapElements_L"));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Hms.hmsDialogManager().showProjectDialog("SnapElements");
	}
}
