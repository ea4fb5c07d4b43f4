/*
 * Sets the menu label from the message bundle; performing it opens the dialog manager's project
 * dialog registered as ReconnectElements.
 */
package hms.gui.actions2;

import hms.Hms;
import hms.Messages;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * GIS > Reconnect Elements of the current basin map.
 */
class ReconnectElementsAction extends AbstractAction {

	ReconnectElementsAction() {
		super(Messages.getString("GS_ReconnectElements_L"));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Hms.hmsDialogManager().showProjectDialog("ReconnectElements");
	}
}
