package hms.gui.actions2;

import hms.Hms;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Help > Terms and Conditions of Use.
 */
class LicenseListener implements ActionListener {
	final MainFrame mainFrame;

	LicenseListener(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Hms.hmsDialogManager().showProjectDialog("License");
	}
}
