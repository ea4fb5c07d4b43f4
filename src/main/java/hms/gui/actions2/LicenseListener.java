package hms.gui.actions2;

import hms.Messages;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/**
 * Help > Terms and Conditions of Use: the terms, by their message key, in a plain dialog over the
 * main window.
 */
class LicenseListener implements ActionListener {
	final MainFrame mainFrame;

	LicenseListener(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		JOptionPane.showMessageDialog(mainFrame, Messages.getString("HM_License_Terms"), Messages.getString("HM_License_L"),
				JOptionPane.PLAIN_MESSAGE);
	}
}
