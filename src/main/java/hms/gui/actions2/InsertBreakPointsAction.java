package hms.gui.actions2;

import hms.Hms;
import hms.Messages;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * GIS > Insert Break Points on the streams of the current basin map.
 */
class InsertBreakPointsAction extends AbstractAction {

	InsertBreakPointsAction() {
		super(Messages.getString("GS_InsertBreakPoints_L"));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Hms.hmsDialogManager().showProjectDialog("InsertBreakPoints");
	}
}
