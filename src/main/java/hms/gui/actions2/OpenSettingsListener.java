/*
 * Opens the project dialog named "ProgramSettings" through the dialog manager each time the action
 * fires.
 */
package hms.gui.actions2;

import hms.Hms;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Tools > Program Settings.
 */
class OpenSettingsListener implements ActionListener {
	final MainFrame mainFrame;

	OpenSettingsListener(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Only the dialog key is passed on; the event's source and details are not read.
		Hms.hmsDialogManager().showProjectDialog("ProgramSettings");
	}
}
