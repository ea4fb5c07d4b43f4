package hms.gui.actions2;

import hms.Hms;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Tools > Reports > Basin Model report of the current basin, owned by the main window.
 */
class BasinModelReportListener implements ActionListener {
	final MainFrame mainFrame;
	final Frame owner;

	BasinModelReportListener(MainFrame mainFrame, Frame owner) {
		this.mainFrame = mainFrame;
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Hms.hmsDialogManager().showProjectDialog("BasinModelReport");
	}
}
